/*
 * Collects the server endpoint paths the client requests, as public static String fields grouped
 * loosely by feature: groups, login and account, messages, instant messages, contacts,
 * organisations, apps and system configuration. Each value starts with a slash and carries no
 * scheme or host, so a caller has to prefix a server address. The fields are not final, so any
 * code can reassign one at runtime, and every later reader sees the new path.
 */
package com.bratevex.dianshang.android.common;

public class APPUrl {
	/**
	 * Most group endpoints live under /group, but the grouplabel and groupuser prefixes below are
	 * separate paths. So qryGroupUser and getGroupUser reach different addresses despite their
	 * similar names.
	 */
	public static String myGroupList = "/group/myGroupList";//获取用户群组列表
	public static String sGroup = "/group/sGroup";//推荐群组
	public static String sGroupUser = "/group/sGroupUser";//获取群组的所有人员
	public static String saveGroup = "/group/saveGroup";//创建群组
	public static String groupDetail = "/group/getGroupById";//群组详细信息
	public static String jsGroup = "/group/jsGroup";// 解散群组
	public static String exitGroup = "/group/exitGroup";// 退出群组
	public static String qryGroupUser = "/group/qryGroupUser";// 获取群组内用户列表
	public static String saveGroupLabel = "/grouplabel/saveGroupLabel";//群组中保存语音或者文字
	/**
	 * uploadGroupTx, uploadTx, uploadImgUrl, sendMsg, senErrorLog and uploadFile point to
	 * /servlet/ paths rather than feature-prefixed ones, each with its own mixed-case name.
	 */
	public static String uploadGroupTx = "/servlet/updateGroupPic";//群组上传头像
	
	public static String reloadCredit = "/login/getCredit";//重新加载保存的凭证
	
	public static String searchGroup = "/group/searchGroup";// 查询群组
	public static String joinGroup = "/group/joinGroup";// 加入群组
	/**
	 * sGroup and groupListTj carry the same comment but hold distinct paths, so they are not
	 * interchangeable.
	 */
	public static String groupListTj = "/group/groupListTj";// 推荐群组
	/**
	 * getAllUserUrl and personalAddress hold the same path. Changing one leaves the other pointing
	 * at the old value.
	 */
	public static String getAllUserUrl = "/group/adressListNotInGroup";// 根据群组ID获取不在群组的所有用户
	public static String setGroupUserUrl = "/group/manyUserJoinGroup";// 设置群组用户
	public static String updGroupUser = "/groupuser/updGroupUser";// 群组用户设置
	public static String getGroupUser = "/groupuser/qryGroupUser";// 获取群组用户
	public static String uploadTx = "/servlet/FileUploadServlet";// 上传头像
	public static String updUserInfo = "/user/upd_userInfo";// 编辑用户信息
	public static String exit = "/login/exit";// 退出系统
	public static String myUrl = "/member/my";// 我的
	/**
	 * findurl, findUrl and siteUrl all hold /index. findurl and findUrl differ only in letter case
	 * and are separate fields.
	 */
	public static String findurl = "/index";// 发现的地址
	public static String personalAddress = "/group/adressListNotInGroup";// 个人通讯录列表
	public static String loginUrl = "/login/loginCheck";// 登录地址
	public static String regUrl = "/login/saveRegisterInfo";// 注册地址
	public static String lookforPwdUrl = "/login/findPassword";// 找回用户的密码
	public static String setDefWUrl = "/login/save_defaultOrg";// 设置默认单位的地址
	public static String daibanList = "/calendar/sCalendar";// 待办日历的地址

	public static String sendMsg = "/servlet/SendMessageService";// 发送通讯消息
	public static String deleteDynamic = "/message/delMessage";// 删除动态
	public static String getzanStateUrl = "/message/ifPraiseMessage";// 获取点赞状态
	public static String getMyGzNotInGroup = "/group/QryMyGzNotInGroup";// 获取没有在群组内的成员
	public static String getAllOrg = "/organization/qryOrg"; // 检索机构
	public static String getCodeUrl = "/login/getCode";// 获取短信验证码
	public static String newGetUnReadMsgUrl = "/immessage/receive_msg_2";// 获取未读消息的地址
	public static String getPersonUnReadMSG = "/immessage/receive_msg_person";//获取人员的IM消息 
	public static String delIMMsgWeidu = "/immessage/delIMMsgWeidu";//设置IM消息为已读
	public static String getDynamicUrl = "/message/orgMessage";// 获取动态地址
	public static String regSendCode = "/login/getRegisterCode";// 注册发送验证码
	public static String addBookUrl = "/contacts/addContacts";// 添加联系人的地址
	public static String updContacts = "/contacts/updContacts";// 设置进行添加时的状态
	public static String getSingleUserUrl = "/user/getRealNameAndPhoto";// 获取单个用户的用户资料
	public static String saveLatterUrl = "/latter/save_latter";// 保存通知信息
	public static String getUnReadLatter = "/latter/getWeiduLatter";// 获取未读通知信息
	/**
	 * gywq and help point to .jsp pages under /uploads, while xieyi sits at the root. These are
	 * page paths, not service calls.
	 */
	public static String gywq = "/uploads/about.jsp";// 关于我们地址
	public static String help = "/uploads/help.jsp";// 关于使用帮助
	public static String sendDynamicUrl = "/message/save_message";// 保存发布信息
	public static String zanDynamicUrl = "/message/save_praise";// 对信息进行点赞或者取消点赞
	public static String getUserInfo = "/user/qryUser";//获取用户资料
	public static String getUserDzda = "/user/qryNsr";//获取用户电子档案
	public static String checkVersionUrl = "/sysconfig/getNewBbh";// 检索版本更新
	public static String getUnReadMsgUrlByGroup = "/immessage/getGroupIMMsgWeidu";// 根据群组获取未读消息
	public static String qrySysConfig = "/sysconfig/qrySysconfig";// 获取当前专题信息
	public static String xieyi = "/xieyi.jsp";// 协议
	public static String qryUserInOrg = "/userorgdeprole/qryUserInOrg";// 获取某个用户全部单位及部门
	public static String qryUserNotJoinOrg = "/userorgdeprole/qryUserNotJoinOrg";// 获取某个用户全部未加入的单位及部门
	public static String joinOrg = "/userorgdeprole/joinOrg";// 加入组织或取消加入组织
	/**
	 * These four /message paths form two pairs by shared suffix: saveZFUrl with getZFListUrl, and
	 * savePLUrl with getPLListUrl. Each pair joins a save_ path with a qryMessage path.
	 */
	public static String saveZFUrl = "/message/save_zhuanfa_message";
	public static String savePLUrl = "/message/save_comment_message";
	public static String getZFListUrl = "/message/qryMessageZf";
	public static String getPLListUrl = "/message/qryMessageComment";
	public static String uploadImgUrl = "/servlet/uploadImage";//新的更改头像
	public static String pwdeditor = "/login/updPassword";//修改用户密码
	public static String senErrorLog = "/servlet/SaveLog";//发送错误日志
	public static String getSeeionInfo = "/user/getSessionInfo";//获取登陆后用户信息
	public static String getTjOrgs = "/orgtj/qryOrgTj";//获取推荐的机构
	public static String getNewOrg = "/organization/qryOryList";//检索机构列表
	public static String topicList = "/topic/list";//专题列表

	public static String test = "/sysconfig/test";
	public static String registerToken = "/sysconfig/RegisterToken";// 注册推送Token
	public static String getApps = "/orgapp/getApps";//获取应用列表
	public static String getAppRelation = "/orgapp/getUserAppRelations";//获取应用等级
	public static String getAllLinks = "/link/getOrgLink";// 获取单位的联系人
	/**
	 * FIND_LINK_USER and FIND_LINK_USERS share a comment but differ in path and in case
	 * (findlinkuser vs findLinkUsers), so they are not interchangeable.
	 */
	public static String FIND_LINK_USER = "/link/findlinkuser";//检索联系人
	public static String FIND_LINK_USERS = "/link/findLinkUsers";//检索联系人
	/**
	 * The path segment is spelled /metting, unlike the field name startMeet.
	 */
	public static String startMeet = "/metting/startMeeting";//开始会议	
	public static String startLink = "/link/startLink";//开始联系人会议
	
	public static String siteUrl = "/index";// 首页地址
	public static String findUrl = "/index"; // 发现的地址
	public static String saveP2PMsg="/immessage/SaveP2PMsg";//发送P2P消息
	public static String OnlineMgr="/immessage/OnlineMgr";//在线状态
	public static String mobileStat="/sysconfig/saveMobileStat";//统计信息
	public static String uploadFile="/servlet/UploadBase64Servlet";  //图片上传
}
