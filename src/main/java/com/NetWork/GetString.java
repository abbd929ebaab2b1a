/*
 * Returns the backend's endpoint paths as strings, one method per endpoint, all through a single
 * instance from getInstance. Methods without parameters return fixed paths. The others splice
 * their String arguments into the path as given, with no encoding, so a null argument becomes the
 * text "null" in the path. Every result is relative except ZoomImage's, which already starts with
 * ALHAppliction's HttpHost; HttpCon expects a complete URL, so the other paths are joined to a
 * host before they reach it.
 */
package com.NetWork;

import com.lormelio.App.ALHAppliction;

public class GetString {
	/**
	 * Created by the first getInstance call and then reused. The object holds no state, so every
	 * call returns the same paths.
	 */
	static GetString instance;
	public static GetString getInstance() {
		if(instance==null){
			instance = new GetString();
		}
		return instance;
	}
	
	public String Login(){
		return "v1/tokens";
	}
	
	public String Verify(){
		return "v1/security/verify/sms";
	}
	
	public String Register(){
		return "v1/register";
	}
	public String Findpassword(){
		// This string and several others begin with "put-" before the path, and DemandDelete's
		// begins with "delete-". HttpCon parses no such prefix out of the URL it is given.
		return "put-v1/find_password";
	}
	public String SwitchRole(){
		return "put-v1/switch_role";
	}
	public String User(){
		return "v1/user";
	}
	public String Card(){
		return "v1/card";
	}
	public String Security(){
		return "v1/security";
	}
	public String Update(){
		return "v1/user/update";
	}
	
	public String SetPwd(){
		return "put-v1/set_pwd";
	}
	
	public String SetUserStatus(){
		return "put-v1/set_user_status";
	}
	public String GetBanklist(){
		return "v1/account/get_banklist";
	}
	public String SetBankcard(){
		return "v1/account/set_bankcard";
	}
	public String UpdateCard(){
		return "v1/card/update";
	}
	public String Paypassword(){
		return "v1/account/paypassword";
	}
	public String UpdataVersion(){
		return "v1/about/updata_version";
	}
	
	
	/**
	 * The type argument becomes the last path segment: Account("x") gives "v1/accounts/x".
	 */
	public String Account(String type){
		return "v1/accounts/"+type;
	}

	public String Orders(String type){
		return "v1/orders/"+type;
	}
	/**
	 * Unlike getDemands, this adds a "self" segment: Demands("a","b") gives
	 * "v1/demands/self/a/role/b", while getDemands("a","b") gives "v1/demands/a/role/b".
	 */
	public String Demands(String DemandType ,String Role){
		return "v1/demands/self/"+DemandType+"/role/"+Role;
	}
	public String ArticleIndex(){
		return "v1/articles/index";
	}
	public String ArticlesType(String Type){
		return "v1/articles/"+Type;
	}
	public String ArticleId(String Id){
		return "v1/article/"+Id;
	}
	public String FirstThirdLogin(){
		return "v1/first_third_login";
	}
	public String OrderID(String id){
		return "v1/order/"+id;
	}
	public String getDemands(String DemandType ,String Role){
		return "v1/demands/"+DemandType+"/role/"+Role;
	}
	public String CommunitySearch(){
		// From here on, some paths start with a slash and others do not. This class returns each
		// one exactly as written and adds no separator of its own.
		return "/v1/community/search";
	}
	
	public String DemandsId(String id){
		return "/v1/demand/"+id;
	}
	
	public String UserCard(String id){
		return "/v1/card/"+id;
	}
	
	public String UserId(String id){
		return "/v1/user/"+id;
	}
	
	public String They(){
		return "/v1/They/index";
	}
	
	public String DemandsInfo(String id){
		return "/v1/demands/info/"+id;
	}
	

	public String CreateTestListen(){
		return "/v1/create_test_listen";
	}
	
	public String MyTalksList(){
		return "/v1/talks/list";
	}
	
	public String DemandsExplain(){
		return "/v1/demands/explain";
	}
	
	public String DemandExplainLists(String Id){
		return "/v1/demands/demandExplainLists/"+Id;
	}
	
	public String DemandDelete(String Id){
		// The id follows the "delete-" prefix and the path: DemandDelete("5") gives
		// "delete-/v1/demands/delete/5".
		return "delete-/v1/demands/delete/"+Id;
	}
	
	public String MyFans(){
		return "/v1/fans";
	}
	
	public String MyFollow(){
		return "/v1/follow";
	}
	
	public String DemandsRecommend(String DemandType , String Id){
		return "/v1/demands/recommend/"+DemandType+"/"+Id;
	}
	
	public String AvailableBankCards(){
		return "/v1/account/available_bankcards";
	}
	
	public String AccountCash(){
		return "/v1/account/cash";
	}
	
	public String TalksId(String Id){
		return "/v1/talks/"+Id;
	}
	
	public String TalksComment(String Id){
		// The id sits between two fixed segments: TalksComment("7") gives "/v1/talks/7/comment".
		return "/v1/talks/"+Id+"/comment";
	}
	
	
	public String SendTalks(){
		return "/v1/talks";
	}
	
	public String Communities(String uid){
		return "v1/communities/" + uid;
	}
	
	public String TalkList(){
		return "v1/talks/list/all";
	}
	
	public String TalkListFollow(){
		return "v1/talks/list/follow";
	}
	public String TalkListFans(){
		return "v1/talks/list/fans";
	}
	
	public String PublicSimilar(String public_id){
		return "v1/public/similar/"+public_id;
	}
	
	public String ChatGoods(){
		return "v1/chat/goods";
	}
	public String getChatGoods(String a_user_id, String b_user_id){
		return "v1/chat/goods/a/"+a_user_id+"/b/"+b_user_id;
	}
	
	public String SubmitGroup(){
		return "v1/group";
	}
	
	public String DemandsStatus(String Status,String Id){
		return "v1/demands/"+Status+"/"+Id;
	}
	
	public String OpenClassListens(String Id){
		return "v1/demand/listens/"+Id;
	}
	
	public String ZoomImage(){
		// HttpHost is read on every call and prepended, so the result is a full address and
		// follows any later change to HttpHost.
		return ALHAppliction.getInstance().HttpHost+"v1/zoom_image";
	}
	
	public String DemandsSignType(){
		return "v1/demands/signType";
	}
	
	public String CreateSign(){
		return "v1/create_sign";
	}
	
	public String ReleaseService(){
		return "v1/release";
	}
	
	public String PostDay(){
		return "v1/post_day";
	}
	
	public String CommunityJoin(){
		return "v1/community/join";
	}
	
	public String Classifies(){
		return "v1/demand/search/classifies";
	}
	
	public String ClassifiesId(String Id){
		return "v1/demand/search/classifies/"+Id;
	}
	
	public String DemandsBySchool(String role,String type,String Province_Id,String university_id,String college_id){
		// The five arguments fill the segments in parameter order: ("r","t","p","u","c") gives
		// "v1/demands/by/school/role/r/type/t/province/p/university/u/college/c".
		return "v1/demands/by/school/role/"+role+"/type/"+type+"/province/"+Province_Id+"/university/"+university_id+"/college/"+college_id;
	}
	public String TalksListByType(String Type,String type_id){
		return "v1/talks/listby/"+Type+"/"+type_id;
	}
	
	public String CollectionAdd(){
		return "v1/collection/add";
	}
	
	public String AccountCoin(String n,String unit,String page){
		// n and unit are joined with no separator into one segment: AccountCoin("3","x","2") gives
		// "v1/account/coin_recording/3x/2".
		return "v1/account/coin_recording/"+n+unit+"/"+page;
	}
	
	public String MessageList(String Type,String page){
		// Type and page fill two consecutive segments: MessageList("a","1") gives
		// "v1/message/list/a/1".
		return "v1/message/list/"+Type+"/"+page;
	}
}
