/*
 * Builds the JSON request bodies paired by name with GetString's paths, through one shared
 * instance from getInstance. Each method builds a new JSONObject and returns it serialized as a
 * String. Most bodies wrap their fields in one named object, such as passwordCredentials or
 * community; the rest are flat. Every body method catches and discards any exception, so a failure
 * returns whatever was already attached to the outer object, often just {}. Null arguments are
 * left out rather than sent as JSON null, because org.json's put removes a key given a null value
 * and putOpt skips it.
 */
package com.NetWork;

import com.Tools.Trans;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostString {
	/**
	 * Created by the first getInstance call. It holds no state, so sharing it does not change any
	 * result.
	 */
	static PostString instance;
	
	public static PostString getInstance() {
		if(instance==null){
			instance = new PostString();
		}
		return instance;
	}
	
	/**
	 * Gives {"passwordCredentials":{"username":...,"password":...}}. The inner object is attached
	 * only after both fields are set.
	 */
	public String Login(String loginName,String loginPwd)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject passwordCredentials = new JSONObject();
			passwordCredentials.put("username", loginName);
			passwordCredentials.put("password", loginPwd);
			
			
			json.putOpt("passwordCredentials", passwordCredentials);
			
		
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	/**
	 * Flat body: Verify("p","t") gives {"phone":"p","type":"t"}.
	 */
	public String Verify(String Phone,String Type)
	{
    	JSONObject json = new JSONObject();
		try {
			
			json.put("phone", Phone);
			json.put("type", Type);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	/**
	 * Gives {"register":{"username","password","phone","rec_code","verify":{"code","signKey"}}},
	 * with the verification fields nested one level deeper than the account fields. A null
	 * rec_code is left out.
	 */
	public String Register(String username,String password,String phone,String code,String signKey,String  rec_code)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject register = new JSONObject();
			register.put("username", username);
			register.put("password", password);
			register.put("phone", phone);
			register.put("rec_code", rec_code);
			
			JSONObject verify = new JSONObject();
			verify.put("code", code);
			verify.put("signKey", signKey);
			
			register.putOpt("verify", verify);
			
			json.putOpt("register", register);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String Findpassword(String password,String phone,String code,String signKey)
	{
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject findPassword = new JSONObject();
			findPassword.put("password", password);
			// The same password fills confirmPassword, so the two always match in this body.
			findPassword.put("confirmPassword", password);
			findPassword.put("phone", phone);
			
			
			JSONObject verify = new JSONObject();
			verify.put("code", code);
			verify.put("signKey", signKey);
			

			findPassword.putOpt("verify", verify);
			json.putOpt("findPassword", findPassword);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String SwitchRole(String role)
	{
    	JSONObject json = new JSONObject();
		try {
			
			// A single flat key, e.g. {"role":"r"}.
			json.put("role", role);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String Update(String phone,String qq,String email,String gender)
	{
    	JSONObject json = new JSONObject();
		try {
	
			
			
			// All four profile fields go under userInfo. Any field passed as null is left out of
			// userInfo.
			JSONObject userInfo = new JSONObject();
			userInfo.put("phone", phone);
			userInfo.put("qq", qq);
			userInfo.put("email", email);
			userInfo.put("gender", gender);
			
			json.putOpt("userInfo", userInfo);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	public String SetPwd(String oldPassword,String password,String confirmPassword)
	{
    	JSONObject json = new JSONObject();
		try {
	
			
			
			JSONObject passwordInfo = new JSONObject();
			// Unlike in Findpassword, confirmPassword is a separate argument and is sent as given,
			// so a mismatch reaches the server.
			passwordInfo.put("oldPassword", oldPassword);
			passwordInfo.put("password", password);
			passwordInfo.put("confirmPassword", confirmPassword);
			
			json.putOpt("passwordInfo", passwordInfo);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String SetUserStatus(String status)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject member = new JSONObject();
			
			// status is wrapped in a member object: {"member":{"status":...}}.
			member.put("status", status);
			json.putOpt("member", member);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String SetBankcard(String card_type,String card_num,String card_name)
	{
    	JSONObject json = new JSONObject();
		try {
			
			// Three flat fields with no wrapper object.
			json.put("card_type", card_type);
			json.put("card_num", card_num);
			json.put("card_name", card_name);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String UpdateCard(String nickname,String signatrue,String content)
	{
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject cardInfo = new JSONObject();

			cardInfo.put("nickname", nickname);
			// The key is spelled "signatrue", the same as the parameter name.
			cardInfo.put("signatrue", signatrue);
			cardInfo.put("content", content);
			json.putOpt("cardInfo", cardInfo);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	public String Paypassword(String paypassword)
	{
    	JSONObject json = new JSONObject();
		try {
			
			
			// One flat field: {"paypassword":...}.
			json.put("paypassword", paypassword);
			
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String Tokens(String Credentials,String key_id)
	{
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject jCredentials = new JSONObject();
			jCredentials.put("key_id", key_id);
			
			// The wrapper key is built from the argument: Tokens("abc","k1") gives
			// {"abcCredentials":{"key_id":"k1"}}. Tokens("password",...) gives Login's wrapper key
			// but holds key_id instead of a username and password. A null Credentials gives
			// "nullCredentials".
			json.putOpt(Credentials+"Credentials", jCredentials);
			
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	public String FirstThirdLogin(String Type,String key_id,String open_info)
	{
    	JSONObject json = new JSONObject();
		try {
			// Three flat fields. open_info is sent as a string, not a nested object.
			json.put("type", Type);
			json.put("key_id", key_id);
			json.put("open_info", open_info);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CommunityProvince()
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject community = new JSONObject();
			// Takes no arguments and always gives {"community":{"term":"provinces"}}. The next
			// three methods use the terms schools, colleges and majors, each with the id of the
			// level above.
			community.put("term", "provinces");
			json.putOpt("community", community);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CommunityProvinceSchools(String province_id,String keywords)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject community = new JSONObject();
			community.put("term", "schools");
			community.put("province_id", province_id);
			// keywords is sent only when it is non-null. An empty string is still sent.
			if(keywords != null){
				community.put("keywords", keywords);
			}
			json.putOpt("community", community);
		} catch (Exception e) {
		}
		return json.toString();
	}

	
	public String CommunitySchoolsCollege(String school_id,String keywords)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject community = new JSONObject();
			community.put("term", "colleges");
			// Same shape as the schools body, but with term "colleges" and the parent school_id.
			community.put("school_id", school_id);
			if(keywords != null){
				community.put("keywords",keywords);
			}
			json.putOpt("community", community);
		} catch (Exception e) {
		}
		return json.toString();
	}


	public String CommunityCollegeMajor(String college_id,String keywords)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject community = new JSONObject();
			community.put("term", "majors");
			// Term "majors" with the parent college_id; keywords is optional, as above.
			community.put("college_id", college_id);
			if(keywords != null){
				community.put("keywords", keywords);
			}
			json.putOpt("community", community);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	public String They(String type,String identity,String nickname,boolean status)
	{
    	JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			// identity and status are exclusive: with an identity, the boolean status is not sent.
			// They("t",null,"n",true) gives type, status true and nickname; They("t","i","n",true)
			// gives type, identity and nickname.
			if(identity != null){
				json.put("identity", identity);
			}else{
				json.put("status", status);
			}
			json.put("nickname", nickname);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CreateTestListen(String id,String time,String content,String type,String number)
	{
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject listen = new JSONObject();
			// time is passed through Trans.getTimestamp and the result is sent as a string. If
			// that call throws, nothing has been attached to json yet, so the method returns {}.
			listen.put("time", String.valueOf(Trans.getTimestamp(time)));
			listen.put("content", content);
			
			
			JSONObject listen_method = new JSONObject();
			listen_method.put("type", type);
			listen_method.put("number", number);
			
			listen.putOpt("listen_method", listen_method);
			
			
			JSONObject demand = new JSONObject();
			demand.put("id", id);
			
			listen.putOpt("demand", demand);
			
			// listen is attached last, giving
			// {"listen":{"time","content","listen_method":{"type","number"},"demand":{"id"}}}.
			json.putOpt("listen", listen);
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	
	public String DemandsExplain(String demand_id,String content)
	{
    	JSONObject json = new JSONObject();
		try {
			JSONObject explain = new JSONObject();
			
			// Both fields go under explain: {"explain":{"demand_id":...,"content":...}}.
			explain.put("demand_id", demand_id);
			explain.put("content", content);
			
			json.putOpt("explain", explain);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String AccountCash(String address,String balance,String card_id){
    	JSONObject json = new JSONObject();
		try {
			JSONObject get_cash_info = new JSONObject();
			
			// The three fields go under get_cash_info. balance is sent as the string passed in,
			// with no numeric conversion.
			get_cash_info.put("address", address);
			get_cash_info.put("balance", balance);
			get_cash_info.put("card_id", card_id);
			
			json.putOpt("get_cash_info", get_cash_info);
			
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String TalksComment(String content,String pillow_talk){
    	JSONObject json = new JSONObject();
		try {
			
			// Two flat fields, content and pillow_talk.
			json.put("content", content);
			json.put("pillow_talk", pillow_talk);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String SendTalks(String content,String type,String community_id,String fid,JSONArray remind){
    	JSONObject json = new JSONObject();
		try {
			// content and type also go through put, so a null content or type is dropped just like
			// the optional fields.
			json.put("content", content);
			json.put("type", type);
			
			// community_id, fid and remind are optional and are left out when null.
			if(community_id != null){
				json.put("community_id", community_id);
			}
			
			if(fid != null){
				json.put("fid", fid);
			}
			if(remind != null){
				// remind is attached as a JSON array, not as a string.
				json.put("remind", remind);
			}
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String ChatGoods(String a_user_id,String b_user_id,String goods_id){
    	JSONObject json = new JSONObject();
		try {
			
			// Three flat id fields with no wrapper object.
			json.put("a_user_id", a_user_id);
			json.put("b_user_id", b_user_id);
			json.put("goods_id", goods_id);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String SubmitGroup(String group_id,String name,String member_num,String image){
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject group_info = new JSONObject();
			
			// All four fields go under group_info. member_num is sent as a string.
			group_info.put("group_id", group_id);
			group_info.put("name", name);
			group_info.put("member_num", member_num);
			group_info.put("image", image);
			
			json.putOpt("group_info", group_info);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String ZoomImage(String url){
    	JSONObject json = new JSONObject();
		try {
			
			// The only field is url. It pairs by name with GetString.ZoomImage, the one path there
			// that already includes the host.
			json.put("url", url);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CreateSign(String demand_id,String sign_type,String describe){
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject sign = new JSONObject();
			
			// The three fields go under sign: {"sign":{"demand_id","sign_type","describe"}}.
			sign.put("demand_id", demand_id);
			sign.put("sign_type", sign_type);
			sign.put("describe", describe);
			
			json.putOpt("sign", sign);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	//服务发布
	public String ReleaseService(String role_type,String demand_type,String require_identity,String require_authenticate,String require_security,String profes_type,JSONObject profes_data,
			String description,String content,String cost,String content_course,String content_reference,String yy_number,String set_time,String qq,String phone,String   image_sha1){
    	// All seventeen arguments go flat at the top level. profes_data is attached as a nested
    	// JSON object rather than a string, and any null argument is left out.
    	JSONObject json = new JSONObject();
		try {
			
			json.put("role_type", role_type);
			json.put("demand_type", demand_type);
			json.put("require_identity", require_identity);
			json.put("require_authenticate", require_authenticate);
			json.put("require_security", require_security);
			json.put("profes_type", profes_type);
			json.put("profes_data", profes_data);
			json.put("description", description);
			json.put("content", content);
			json.put("cost", cost);
			json.put("content_course", content_course);
			json.put("content_reference", content_reference);
			json.put("yy_number", yy_number);
			json.put("set_time", set_time);
			json.put("qq", qq);
			json.put("phone", phone);
			json.put("image_sha1", image_sha1);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CommunityJoin(String id){
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject community = new JSONObject();
			
			// Gives {"community":{"id":...}}. It uses the same wrapper key as the community search
			// bodies, but holds only an id.
			community.put("id", id);
			
			json.putOpt("community", community);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
	
	public String CollectionAdd(String table_id,String table_name){
    	JSONObject json = new JSONObject();
		try {
			
			JSONObject collection = new JSONObject();
			
			// Both fields go under collection: {"collection":{"table_id","table_name"}}.
			collection.put("table_id", table_id);
			collection.put("table_name", table_name);
			
			json.putOpt("collection", collection);
			
		} catch (Exception e) {
		}
		return json.toString();
	}
}
