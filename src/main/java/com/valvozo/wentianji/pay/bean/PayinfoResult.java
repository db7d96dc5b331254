/*
 * Holds the server's reply to an order request: BaseResult carries the status and message, and
 * data carries a Payinfo with the order number, the total and the payment request string that
 * PayModel hands to a payment SDK.
 */
package com.valvozo.wentianji.pay.bean;

import com.valvozo.wentianji.bean.BaseResult;

public class PayinfoResult extends BaseResult {
    private Payinfo data;

    public Payinfo getData() {
        return data;
    }

    public void setData(Payinfo data) {
        this.data = data;
    }

    /**
     * Being a non-static inner class, each Payinfo belongs to an enclosing PayinfoResult instance.
     */
    public class Payinfo {
        
    	private String total;
    	private String oid;//订单号
    	private String payinfo;//支付请求报文
    	private String pid;
    	private String partenerId;
    	
    	public String getTotal() {
			return total;
		}
		public void setTotal(String total) {
			this.total = total;
		}
		public String getOid() {
			return oid;
		}
		public void setOid(String oid) {
			this.oid = oid;
		}
		public String getPayinfo() {
			return payinfo;
		}
		public void setPayinfo(String payinfo) {
			this.payinfo = payinfo;
		}
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getPartenerId() {
			return partenerId;
		}
		public void setPartenerId(String partenerId) {
			this.partenerId = partenerId;
		}
    	
    }

}
