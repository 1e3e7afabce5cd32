package com.mitador.haimacar.order.ui.util;

/**
 * 服务礼包中的一个配件；静态的 payInfo 是详情对话框要显示的礼包
 */
public class PayServerPackagesDetailsInfo {

	private static PayServerPackageInfo payInfo;			// 详情对话框显示的礼包

	private String serverPartsId;							// 配件ID
	private String image;									// 配件图片
	private String title;									// 配件名称
	private String quantity;								// 数量
	private String price;									// 价格

	public static PayServerPackageInfo getPayInfo() {
		return payInfo;
	}
	public static void setPayInfo(PayServerPackageInfo payInfo) {
		PayServerPackagesDetailsInfo.payInfo = payInfo;
	}
	public String getServerPartsId() {
		return serverPartsId;
	}
	public void setServerPartsId(String serverPartsId) {
		this.serverPartsId = serverPartsId;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
