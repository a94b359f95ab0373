/*
 * Login response holding a result code, a message and the logged-in member's details. Every field,
 * in this class and in the nested Dmember, is static, so there is one shared copy for the whole
 * process and each write replaces what every reader sees. The constructor and the static setters
 * both write to that shared state, and the getters read it back without needing an instance. A
 * second login response overwrites the first completely.
 */
package com.quarobex.bean;

import java.io.Serializable;

public class LoginMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/*
	 "dmember": {
		    "businessdirection": "业务方向",   
		    "memberid": "用户id",
		    "companyid": "单位id",
		    "memberType": "会员类型",
		    "companyKind": "单位类型",
		    "companyname": "单位名称",
		    "membername": "会员名称",
		    "nickname": "昵称",
		    "realname": "真实姓名",
		    "isinternalstaff": "是否内部员工", 
		    "companyAbbr": "单位简称",
		    "internalcode": "内链记录号"
	 },
	 "result": 0,
	 "msg": "错误信息"
*/
	
	
	//"result": 0 //0是成功，其余。。。 "msg": "错误信息"
	public static String result ;
	/**
	 * Shared by every LoginMessage; the constructor's error argument ends up here.
	 */
	public static String msg ;
	/**
	 * Shared reference to the member details; since Dmember's own fields are static too, the
	 * values are really held by the Dmember class.
	 */
	public static  Dmember dmember;//"dmember": {}
	
	/**
	 * Leaves the shared fields as they are, so whatever an earlier login stored stays visible.
	 */
	public LoginMessage() {
	}
	
    /**
     * Writes to the static fields rather than to this instance, so constructing one message
     * changes what every other LoginMessage and every static getter returns.
     */
    public LoginMessage(String result, String error, Dmember dmember) {
		super();
		LoginMessage.result = result;
		LoginMessage.msg = error;
		LoginMessage.dmember = dmember;
	}

    /**
     * Declared as Object though it holds a String, so callers must cast it or call toString, which
     * throws on a null result.
     */
    public static Object getResult() {
		return result;
	}
	public static void setResult(String result) {
		LoginMessage.result = result;
	}
	/**
	 * Declared as Object in the same way as getResult.
	 */
	public static Object getMsg() {
		return msg;
	}
	public static void setMsg(String error) {
		LoginMessage.msg = error;
	}
	public static Dmember getDmember() {
		return dmember;
	}
	public static void setDmember(Dmember dmember) {
		LoginMessage.dmember = dmember;
	}
	 
	
/**
 * Member details from the login response; as every field and accessor is static, any number of
 * Dmember instances share one set of values, set and read through the class.
 */
public static class Dmember implements  Serializable{

		private static final long serialVersionUID = 1L;
		
		/**
		 * All member fields below start as null until a setter or direct assignment fills them.
		 */
		public static String businessdirection;//业务方向   
		public static String memberid;//用户id
		public static String companyid;//单位id
		public static String memberType;//会员类型
		public static String companyKind;//单位类型
		public static String companyname;//单位名称
		public static String membername;//会员名称
		public static String mobile;//手机号
		public static String nickname;//"昵称",
	    public static String realname;//真实姓名
	    public static String isinternalstaff;//是否内部员工
	    public static String companyAbbr;//单位简称
	    public static String internalcode;//内链记录号
	    public static String getBusinessdirection() {
			return businessdirection;
		}
		public static void setBusinessdirection(String businessdirection) {
			Dmember.businessdirection = businessdirection;
		}
		public static String getMemberid() {
			return memberid;
		}
		public static void setMemberid(String memberid) {
			Dmember.memberid = memberid;
		}
		public static String getCompanyid() {
			return companyid;
		}
		public static void setCompanyid(String companyid) {
			Dmember.companyid = companyid;
		}
		public static String getMemberType() {
			return memberType;
		}
		public static void setMemberType(String memberType) {
			Dmember.memberType = memberType;
		}
		public static String getCompanyKind() {
			return companyKind;
		}
		public static void setCompanyKind(String companyKind) {
			Dmember.companyKind = companyKind;
		}
		public static String getCompanyname() {
			return companyname;
		}
		public static void setCompanyname(String companyname) {
			Dmember.companyname = companyname;
		}
		public static String getMembername() {
			return membername;
		}
		public static void setMembername(String membername) {
			Dmember.membername = membername;
		}
		public static String getMobile() {
			return mobile;
		}
		public static void setMobile(String mobile) {
			Dmember.mobile = mobile;
		}
		public static String getNickname() {
			return nickname;
		}
		public static void setNickname(String nickname) {
			Dmember.nickname = nickname;
		}
		public static String getRealname() {
			return realname;
		}
		public static void setRealname(String realname) {
			Dmember.realname = realname;
		}
		public static String getIsinternalstaff() {
			return isinternalstaff;
		}
		public static void setIsinternalstaff(String isinternalstaff) {
			Dmember.isinternalstaff = isinternalstaff;
		}
		public static String getCompanyAbbr() {
			return companyAbbr;
		}
		public static void setCompanyAbbr(String companyAbbr) {
			Dmember.companyAbbr = companyAbbr;
		}
		public static String getInternalcode() {
			return internalcode;
		}
		public static void setInternalcode(String internalcode) {
			Dmember.internalcode = internalcode;
		}
    }
    
}
