/*
 * Describes one rental service package chosen for payment: its id, its name, its price kept as a
 * string, and its detail entries; PayInfo holds a list of these.
 */
package com.mitador.haimacar.order.ui.util;

import java.util.ArrayList;
import java.util.List;

public class PayServerPackageInfo {

	private String serverPackagesId;						// 租借服务礼包ID
	private String serverPackagesName;						// 租借服务礼包名
	private String price;									// 租借服务礼包价格
	private List<PayServerPackagesDetailsInfo> serverPackageslist = new ArrayList<PayServerPackagesDetailsInfo>();		// 租借服务礼包详情
	
	public String getServerPackagesId() {
		return serverPackagesId;
	}
	public void setServerPackagesId(String serverPackagesId) {
		this.serverPackagesId = serverPackagesId;
	}
	public String getServerPackagesName() {
		return serverPackagesName;
	}
	public void setServerPackagesName(String serverPackagesName) {
		this.serverPackagesName = serverPackagesName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public List<PayServerPackagesDetailsInfo> getServerPackageslist() {
		return serverPackageslist;
	}
	public void setServerPackageslist(
			List<PayServerPackagesDetailsInfo> serverPackageslist) {
		this.serverPackageslist.clear();
		// As with PayInfo's package list, the detail list is emptied and refilled rather than
		// replaced, so a reference from the getter stays valid.
		this.serverPackageslist.addAll(serverPackageslist);
	}
	
	
}
