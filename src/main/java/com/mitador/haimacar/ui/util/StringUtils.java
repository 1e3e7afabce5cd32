/*
 * Fills in uppercase pinyin for brand or city rows and builds the sorted index those lists use.
 * getPinYin converts each character using the POLYPHONE override first, then pinyin4j's first
 * reading, then the uppercased character itself. It prefixes # when the result does not start with
 * A–Z. The sort methods store each row's pinyin and collect its first character and full pinyin in
 * a TreeSet ordered by ORDER; the rows themselves are not reordered.
 */
package com.mitador.haimacar.ui.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 按拼音排序的索引：返回的数组里一个字符的是索引字母，其余是条目的拼音（大写）
 */
public class StringUtils {

	//城市列表
	public static String[] city = { "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "苏州", "无锡",
			"宁波", "温州", "成都", "武汉", "西安", "长沙", "郑州", "济南", "青岛", "烟台", "沈阳", "大连", "长春",
			"哈尔滨", "石家庄", "唐山", "保定", "太原", "呼和浩特", "包头", "合肥", "芜湖", "福州", "厦门", "泉州",
			"南昌", "南宁", "桂林", "海口", "三亚", "贵阳", "昆明", "拉萨", "兰州", "西宁", "银川", "乌鲁木齐",
			"东莞", "佛山", "珠海", "中山", "惠州", "汕头", "常州", "南通", "徐州", "扬州", "绍兴", "嘉兴", "金华",
			"潍坊", "临沂", "淄博", "洛阳", "宜昌", "襄阳", "株洲", "绵阳", "遵义", "柳州", "大庆", "吉林",
			"秦皇岛", "廊坊", "邯郸", "鞍山", "营口", "赣州", "九江", "张家口" };

	//多音字在地名、品牌名中的读音（pinyin4j 的第一个读音不是它）
	private static final Map<Character, String> POLYPHONE = new HashMap<Character, String>();
	static {
		POLYPHONE.put('长', "CHANG");
		POLYPHONE.put('重', "CHONG");
		POLYPHONE.put('厦', "XIA");
		POLYPHONE.put('都', "DU");
	}

	//"#" 开头的（非字母开头的名字）排在最后
	private static final Comparator<String> ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			boolean ha = a.startsWith("#"), hb = b.startsWith("#");
			if (ha != hb) {
				return ha ? 1 : -1;
			}
			// Plain String order puts a letter before every pinyin that starts with it: "B" <
			// "BAOTOU" < "BEIJING" < "C".
			return a.compareTo(b);
		}
	};

	/**
	 * 给每个品牌填上拼音，返回排好序的索引字母和拼音
	 */
	public static String[] sortIndex(List<CarTypeCommand> list) {
		// The TreeSet drops duplicates, so rows with equal pinyin give one entry, and each letter
		// appears once.
		TreeSet<String> set = new TreeSet<String>(ORDER);
		for (CarTypeCommand comm : list) {
			String pinYin = getPinYin(comm.getName());
			comm.setPinYinName(pinYin);
			addIndex(set, pinYin);
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * 给每个城市填上拼音，返回排好序的索引字母和拼音
	 */
	public static String[] sortIndexCity(List<CityCommand> list) {
		TreeSet<String> set = new TreeSet<String>(ORDER);
		for (CityCommand comm : list) {
			String pinYin = getPinYin(comm.getName());
			comm.setPinYinName(pinYin);
			addIndex(set, pinYin);
		}
		return set.toArray(new String[set.size()]);
	}

	private static void addIndex(TreeSet<String> set, String pinYin) {
		// Empty pinyin, from an empty or blank name, adds nothing. For "4S店", the pinyin is
		// "#4SDIAN" and the index letter is "#".
		if (pinYin.length() > 0) {
			set.add(pinYin.substring(0, 1));
			set.add(pinYin);
		}
	}

	/**
	 * 汉字转成大写拼音，其它字符转大写；首字符不是字母时前面加 "#"
	 */
	private static String getPinYin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// trim runs first, so surrounding spaces neither add characters nor trigger the # prefix.
		for (char c : name.trim().toCharArray()) {
			String[] pinYins = null;
			try {
				pinYins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// The override wins over whatever pinyin4j returned, so 长 always yields CHANG.
			if (POLYPHONE.containsKey(c)) {
				sb.append(POLYPHONE.get(c));
			} else if (pinYins != null && pinYins.length > 0) {
				sb.append(pinYins[0]);
			} else {
				// Characters without a reading are kept: 'a' becomes 'A', and digits are
				// unchanged.
				sb.append(Character.toUpperCase(c));
			}
		}
		if (sb.length() > 0 && (sb.charAt(0) < 'A' || sb.charAt(0) > 'Z')) {
			sb.insert(0, "#");
		}
		return sb.toString();
	}
}
