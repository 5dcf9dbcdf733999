package app.zalrebex.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 用户接口帮助类
 * 
 */
public class UserServiceHelper {

	/**
	 * 获取验证码
	 * 
	 * @param inStream
	 *            InputStream
	 * @param mobile
	 *            手机号
	 * @return 返回结果
	 * @throws Exception
	 *             执行异常
	 */
	public static String getVerCode(InputStream inStream, String mobile)
			throws Exception {
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}

	/**
	 * 注册
	 * 
	 * @param inStream
	 *            InputStream
	 * @param mobile
	 *            手机号
	 * @param loginPsd
	 *            密码
	 * @param address
	 *            名称
	 * @param verCode
	 *            验证码
	 * @return 返回结果
	 * @throws Exception
	 *             执行异常
	 */
	public static String getRegister(InputStream inStream, String mobile,
			String loginPsd, String address, String verCode) throws Exception {
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("verCode", verCode);
		params.put("loginPsd", loginPsd);
		params.put("address", address);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}

	/**
	 * 登录
	 * 
	 * @param inStream
	 *            InputStream
	 * @param mobile
	 *            手机号
	 * @param psw
	 *            密码
	 * @return 返回结果
	 * @throws Exception
	 *             执行异常
	 */
	public static String getLogin(InputStream inStream, String mobile,
			String psw) throws Exception {
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("psw", psw);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}

	/**
	 * 获取音乐
	 * 
	 * @param inStream
	 *            文件流InputStream
	 * @param type
	 * @param mac
	 * @param audioTime
	 * @return 返回结果
	 * @throws Exception
	 *             执行异常
	 */
	public static String getMusic(InputStream inStream , String type , String mac , String audioTime)
			throws Exception {
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("tybe", type);
		params.put("mac", mac);
		params.put("audioTime", audioTime);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	/**
	 * 获取产品列表
	 * 
	 * @param inStream
	 * @param pageNum
	 * @param pageSize
	 * @param bigType
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public static String getProduct(InputStream inStream , String pageNum , String pageSize , String bigType , String type) throws Exception{
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("bigType", bigType);
		params.put("type", type);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	/**
	 * 查询会员是否存在
	 * @param inStream
	 * @param cardNo
	 * @return
	 * @throws Exception
	 */
	public static String getCarNO(InputStream inStream , String cardNo) throws Exception{
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	/**
	 * 会员信息
	 * @param inStream
	 * @param cusPwd
	 * @param address
	 * @param cusName
	 * @param mobile
	 * @return
	 * @throws Exception
	 */
	public static String getCustomer(InputStream inStream , String cusPwd, String address, String cusName, String mobile) throws Exception{
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("cusPwd", cusPwd);
		params.put("address", address);
		params.put("cusName", cusName);
		params.put("mobile", mobile);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	
	/**
	 * 会员卡充值
	 * @param inStream
	 * @param cardNo
	 * @param rechargeAmount
	 * @param bankSeqnum
	 * @param checkCardNo
	 * @throws Exception 
	 */
	public static String getcardRecharge(InputStream inStream , String cardNo , String rechargeAmount , String bankSeqnum , String checkCardNo) throws Exception{
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo);
		params.put("rechargeAmount", rechargeAmount);
		params.put("bankSeqnum", bankSeqnum);
		params.put("checkCardNo", checkCardNo);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	/**
	 * 会员自主下单（扣款）交易
	 * 
	 * @param inStream
	 * @param cardNo
	 * @param cardCheckNo
	 * @param cardPwd
	 * @param deductAmount
	 * @param integral
	 * @param isAddintegral
	 * @param standby
	 * @param amCode
	 * @param billsSource
	 * @param headId
	 * @return
	 * @throws Exception
	 */
	public static String getOrd(InputStream inStream , String cardNo , String cardCheckNo , String cardPwd , String deductAmount ,
			String integral , String isAddintegral , String standby , String amCode , String billsSource , String headId ) throws Exception{
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		
		// 设置替换变量
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardNo", cardNo);
		params.put("cardCheckNo", cardCheckNo);
		params.put("cardPwd", cardPwd);
		params.put("deductAmount", deductAmount);
		params.put("integral", integral);
		params.put("isAddintegral", isAddintegral);
		params.put("standby", standby);
		params.put("amCode", amCode);
		params.put("billsSource", billsSource);
		params.put("headId", headId);
		// 替换变量
		String soap = replace(soapxml, params);
		// 调用总平台interface
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}
	
	/**
	 * 获取音乐名称
	 * 
	 * @param inStream
	 *            文件流InputStream
	 * @return 返回结果
	 * @throws Exception
	 *             执行异常
	 */
	public static String getMusicName(InputStream inStream)
			throws Exception {
		// 设置文件模版
		int size = inStream.available();
		byte[] b = new byte[size];
		inStream.read(b);
		String soapxml = new String(b, "UTF-8");
		// 调用总平台interface
		String soap = soapxml;
		String rspMsg = InterfaceCall.getInstance().call(soap);

		return rspMsg;
	}

	/**
	 * 解析参数
	 * 
	 * @param xml
	 *            xml
	 * @param params
	 *            字段
	 * @return 参数
	 * @throws Exception
	 *             执行异常
	 */
	public static String replace(String xml, Map<String, String> params)
			throws Exception {

		String result = xml;

		if (params == null || params.isEmpty()) {
			return result;
		}

		for (Map.Entry<String, String> entry : params.entrySet()) {

			// 替换值转义 XML 字符后按字面处理，避免 $ 和 \ 被当作分组引用；null 按空串处理
			String value = entry.getValue() == null ? "" : entry.getValue()
					.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			result = result.replaceAll("#" + entry.getKey() + "#",
					Matcher.quoteReplacement(value));
		}

		return result;
	}
}
