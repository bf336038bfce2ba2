/*
 * Builds the request addresses the app sends to its backend, as constants and static methods that
 * return fixed strings. Two base prefixes cover most endpoints: BASE_URL leads to servlet-style
 * paths where the operation is chosen by a method query parameter, and BASE_URL1 leads to
 * path-style API names. A few methods return complete literal addresses that use neither prefix,
 * so editing the base constants does not move them. Several results end in a question mark or an
 * open parameter, which leaves the caller to append the query; nothing here holds state or needs a
 * call order.
 */
package com.lorlania.kangxi.utils;

/**
 * 存放服务接口URL集合类
 *
 */
public class Common {

	/**
	 * Holds the same string that urlStringLogin() builds from BASE_URL, but written out in full,
	 * so a change to BASE_URL leaves this constant on the old address while urlStringLogin()
	 * follows it.
	 */
	public static final String URL_LOGIN = "http://app.health.example:8080/healthapp/member.do?method=login";// 登录
	/**
	 * Holds only scheme, host and port with no path or trailing slash, so any relative path joined
	 * to it needs its own leading slash.
	 */
	public static final String BASE_IMAGE_URL = "http://app.health.example:88";
	/**
	 * Ends in a slash, so each servlet name below is appended with no separator, e.g. BASE_URL +
	 * footprint.do?method=getFootprintList.
	 */
	public static final String BASE_URL = "http://app.health.example:8080/healthapp/";
	/**
	 * Shares the host of BASE_URL but uses a different port and ends in a slash, so API names such
	 * as get_list are appended directly.
	 */
	public static final String BASE_URL1 = "http://app.health.example:88/admin.php/Api/";

	public static String urlStringLogin() {
		return BASE_URL + "member.do?method=login";
	}

	/*****************************
	 * BASE_URL + "footprint.do?method="
	 ***********/

	public static String urlStringaddOrUpdateFootprint() {
		// The four footprint endpoints differ only in the method value; the same add-or-update,
		// list, one and delete pattern repeats for memo, card, businesscard, birthdayHK and
		// archives below.
		return BASE_URL + "footprint.do?method=addOrUpdateFootprint";// 添加修改
	}

	public static String urlStringgetFootprintList() {
		return BASE_URL + "footprint.do?method=getFootprintList";// 获得列表
	}

	public static String urlStringgetfootprintOne() {
		// The method value is footprintOne, not the Java method's name, so parameter values cannot
		// be derived from these method names.
		return BASE_URL + "footprint.do?method=footprintOne";// 获取详细信息
	}

	public static String urlStringgetdelFootprint() {
		return BASE_URL + "footprint.do?method=delFootprint";// 删除
	}

	/*****************************
	 * BASE_URL + "memo.do?method="
	 ***********/

	public static String urlStringaddOrUpdateMemo() {
		return BASE_URL + "memo.do?method=addOrUpdateMemo";// 添加修改
	}

	public static String urlStringgetMemoList() {
		return BASE_URL + "memo.do?method=getMemoList";// 获得列表
	}

	public static String urlStringgetmemoOne() {
		return BASE_URL + "memo.do?method=memoOne";// 获取详细信息
	}

	public static String urlStringgetdelMemo() {
		return BASE_URL + "memo.do?method=delMemo";// 删除
	}

	/*****************************
	 * BASE_URL + "card.do?method="
	 ***********/

	public static String urlStringgetaddOrUpdateCard() {
		return BASE_URL + "card.do?method=addOrUpdateCard";// 添加修改
	}

	public static String urlStringgetgetCardList() {
		return BASE_URL + "card.do?method=getCardList";// 获得列表
	}

	public static String urlStringgetcardOne() {
		return BASE_URL + "card.do?method=cardOne";// 获取详细信息
	}

	public static String urlStringgetdelCard() {
		return BASE_URL + "card.do?method=delCard";// 删除
	}

	/**********************************
	 * BASE_URL + "member.do?method="
	 *************/
	/** 注册验证码 */
	public static String urlStringRegisterVerification() {
		return BASE_URL + "member.do?method=getMailOrMobCode";
	}

	/** 注册 */
	public static String urlStringRegister() {
		return BASE_URL + "member.do?method=reg";
	}

	/** 注册获取个人信息 */
	public static String urlStringUserInfo() {
		return BASE_URL + "member.do?method=personInfo";
	}

	public static String urlStringReUserInfo() {
		return BASE_URL + "member.do?method=updatePersonInfo";// 修改个人信息
	}

	public static String urlStringRePassWordVerificationSend() {
		return BASE_URL + "member.do?method=updatePwdReg";// 修改密码验证码发送
	}

	public static String urlStringRePassWord() {
		return BASE_URL + "member.do?method=updatePassword";// 修改密码
	}

	/*****************************
	 * BASE_URL + "businesscard.do?method="
	 ***********/

	public static String urlStringgetaddOrUpdateBusCard() {
		return BASE_URL + "businesscard.do?method=addOrUpdateBusCard";// 添加修改
	}

	public static String urlStringgetBusCardList() {
		return BASE_URL + "businesscard.do?method=getBusCardList";// 获得列表
	}

	public static String urlStringgetbusCardOne() {
		return BASE_URL + "businesscard.do?method=busCardOne";// 获取详细信息
	}

	public static String urlStringgetdelBusCard() {
		return BASE_URL + "businesscard.do?method=delBusCard";// 删除
	}

	/*****************************
	 * BASE_URL + "birthdayHK.do?method="
	 ***********/
	public static String urlStringaddOrUpdateBirthday() {
		return BASE_URL + "birthdayHK.do?method=addOrUpdateBirthday";// 添加修改
	}

	public static String urlStringgetBirthdayList() {
		return BASE_URL + "birthdayHK.do?method=getBirthdayList";// 获得列表
	}

	public static String urlStringgetbirthdayOne() {
		return BASE_URL + "birthdayHK.do?method=birthdayOne";// 获取详细信息
	}

	public static String urlStringgetdelBirthday() {
		return BASE_URL + "birthdayHK.do?method=delBirthday";// 删除
	}

	/** 获得客户经理信息的列表 */
	public static String urlStringgetcusSerList() {
		return BASE_URL + "cusser.do?method=cusSerList";// 获得客户经理信息list
	}

	public static String urlStringgetInsuranceList() {
		// Returns a full literal on a host other than BASE_URL1, although its path equals
		// BASE_URL1 + insurance_list; changing BASE_URL1 does not affect it.
		return "http://legacy.health.example:88/admin.php/Api/insurance_list";// 保险列表
	}

	public static String urlgetlinsuranceOne() {
		// The bid value is fixed at 1 inside the string, so every call yields the same record;
		// urlStringgetPolicyDetail() returns the same path left open for a caller-supplied query.
		return BASE_URL1 + "insurance_con?bid=1";// 保险详情
	}

	public static String urlStringgetwriteMessage() {
		return BASE_URL + "message.do?method=writeMessage";// 留言
	}
	
	/*****************************
	 * BASE_URL + "archives.do?method="
	 ***********/
	
	public static String urlStringUpdateArch() {
		return BASE_URL + "archives.do?method=addOrUpdateArch";//添加修改
	}
	
	public static String urlStringgetArchList() {
		return BASE_URL + "archives.do?method=getArchList";// 获得列表
	}

	public static String urlStringgetarchOne() {
		return BASE_URL + "archives.do?method=archOne";// 获取详细信息
	}
		public static String urlStringgetdelArch() {
			return BASE_URL + "archives.do?method=delArch";// 删除
		}
	
		
		public static String urlStringgetHomePage() {
			return BASE_URL + "homePage.do?method=getHomePage";// 获得首页信息
		}
		
		
		/*****************************
		 * BASE_URL1 + "----"
		 ***********/
		public static String urlStringgetjktsListNext() {
			return BASE_URL1 + "get_list";
		}
		public static String urlStringgetsosoBirthday() {
			// Although listed under the BASE_URL1 heading, the three search endpoints
			// sosoBirthday, sosoBusCard and sosoCard are built on BASE_URL.
			return BASE_URL + "birthdayHK.do?method=sosoBirthday";
		}
		public static String urlStringgetsosoBusCard() {
			return BASE_URL + "businesscard.do?method=sosoBusCard";
		}
		public static String urlStringgetsosoCard() {
			return BASE_URL + "card.do?method=sosoCard";
		}
		public static String urlStringgetgetNoticeList() {
			return BASE_URL1 + "notice_list";// 获得首页消息
		}
		public static String urlStringgetgetcusServiceImg() {
			return BASE_URL1 + "kf_slide";
		}
		public static String urlStringgetgetjkzdListNext() {
			return BASE_URL1 + "get_list2";
		}
		public static String getDeleteImgaeURL(){
			// Full literal on the BASE_URL1 host and port under DelPhoto rather than Api, so it
			// does not follow changes to BASE_URL1 or BASE_IMAGE_URL.
			return "http://app.health.example:88/admin.php/DelPhoto/photoDel";//删除单张照片
		}
		
		public static String getDeleteJiLuURL(){
			// The trailing question mark means the caller appends key=value pairs directly, with
			// no ampersand before the first one.
			return BASE_URL1+"jilu_del?";//删除记录
		}
		public static String getChangeJiLuURL(){
			return BASE_URL1 + "jilu_edit?";// 修改记录
		}
		public  static String ShareURL(){
			// Returns a bare site root on its own host, unrelated to any base constant.
			return "http://www.health.example";
		}

	/*****************************
		 * BASE_URL + "archives.do?method="
		 ***********/
		public static String urlStringgetarchRemindList() {
			return BASE_URL + "archives.do?method=archRemindList";// 获得列表
		}
		
		public static String urlStringgetdelBirthdayRemind() {
			// Same method value as urlStringgetdelBirthdayRemindSrds() but sent to archives.do;
			// the two differ only in servlet.
			return BASE_URL + "archives.do?method=delBirthdayRemind";// 删除
		}
	/*****************************
	 * BASE_URL + "birthdayHK.do?method="
	 ***********/
		public static String urlStringgetbirthdayRemindList() {
			return BASE_URL + "birthdayHK.do?method=birthdayRemindList";// 获得列表
		}
			
			public static String urlStringgetdelBirthdayRemindSrds() {
				return BASE_URL + "birthdayHK.do?method=delBirthdayRemind";// 删除
			}	
			
			
			/*****************************
			 * BASE_URL + "memo.do?method="
			 ***********/
				public static String urlStringgetmemoRemindList() {
					return BASE_URL + "memo.do?method=memoRemindList";// 获得列表
				}
					
					public static String urlStringgetdelMemoRemind() {
						return BASE_URL + "memo.do?method=delMemoRemind";// 删除
					}
					
					public static String urlStringgetAboutus() {
						// Full literal on the BASE_URL1 host and port under Mod rather than Api,
						// independent of BASE_URL1.
						return "http://app.health.example:88/admin.php/Mod/sel_about";// 关于我们
					}		
				
					
					public static String urlStringgetRecordTypeId() {
						// Returns exactly the same string as urlStringgetArchList();
						// urlStringgetRecordTypeId1() is the separate BASE_URL1 variant.
						return BASE_URL + "archives.do?method=getArchList";
						
					}
			/*****************************
				 * BASE_URL1
				 ***********/
						public static String urlStringgetRecordTypeId1() {
							return BASE_URL1+"archives_list?";//记录列表
						}
						public static String urlStringgetPolicy() {
							return BASE_URL1+"a_insurance";//添加保单
						}
						public static String urlStringgetPolicyDetail() {
							return BASE_URL1+"insurance_con?";//保单详情
							
						}
						
						public static String urlStringgetPolicyUpdate() {
							return BASE_URL1+"e_insurance";//修改保单
						}
						public static String urlStringgetPolicyDeleted() {
							return BASE_URL1+"insurance_del";//删除保单
							
						}
						public static String urlStringgetPolicyLookAt() {
							return BASE_URL1+"type_list";
							
						}
						
						
					/*****************************
					 * BASE_URL1	
					 ***********/
							public static String urlStringgetZhidaoMain() {
								return BASE_URL1+"ask_question";
								
							}
							
							public static String urlStringgetQuerySearch() {
									return BASE_URL1+"search";
									
								}
			public static String urlStringgetMianKown2() {
				return BASE_URL1+"question_all_list";
				
				
			}
			
			public static String urlStringNotice() {
				// Ends in id=, so the caller appends only the id value; appending 7 yields a path
				// ending notice_content?id=7.
				return BASE_URL1+"notice_content?id=";
			}	
			
			public static String urlStringNoticeDel() {
				return BASE_URL1+"notice_delete?";
			}
			
			
				public static String urlStringSendEmail() {
					return BASE_URL1+"code_email?";
					
				}
			
				public static String urlStringReg() {
					return BASE_URL1+"reg_email?";
					
				}	
				
				public static String urlStringIndex() {
					return BASE_URL1+"slide?";
					
				}
				//版本更新
				public static String urlStringCode() {
					return BASE_URL1+"version?";
				}
}
