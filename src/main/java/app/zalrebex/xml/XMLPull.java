/*
 * Builds an order request as an XML string from every row of the database query, writes it to a
 * private app file and returns it. pullXMLCreate first copies each cursor row into a list of
 * string maps and totals the line prices in cents. It then serialises a fixed Head, and a Body
 * that combines stored customer values with one detail element per map. The cursor and the list
 * live in fields and are refilled on each call. The cursor and database helper are closed before
 * savedXML saves the text.
 */
package app.zalrebex.xml;

import android.content.Context;
import android.database.Cursor;

import app.zalrebex.db.DBHelper;
import app.zalrebex.util.SPUtil;
import app.zalrebex.util.SPUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLPull {
    private Context mContext;
    private final String fileName = "myPullXML.xml";
    Cursor cursor = null;
    int position;
    List<HashMap<String, String>> list =null;//记录数据库每行数据，供生成xml时取值

    public XMLPull(Context context){
        this.mContext = context;
    }

    /**
     * Each call runs the query again, so the result reflects the table at that moment. The
     * returned string is exactly the text handed to savedXML.
     */
    public String pullXMLCreate(){
        //用来存放生成的xml文档内容
        StringWriter xmlWriter = new StringWriter();

        //取得数据库数据
        DBHelper dbHelper = new DBHelper(mContext);//数据库
        // Running order total in cents, summed from each row's price times count and later written
        // as orderAmt.
        int sumSdunifiedPrice=0;
        cursor = dbHelper.query();

        //建立记录容器
        if(list==null || list.size()<1)
            list = new ArrayList<HashMap<String, String>>(cursor.getCount());
        else
            list.clear();
        while (cursor.moveToNext()) {
            // 产品ID
            String productId = cursor.getString(cursor.getColumnIndex("productId"));
            // 产品名称
            String proName = cursor.getString(cursor.getColumnIndex("proName"));
            // 售价（换算为分）
            int sdunifiedPrice = Math.round(cursor.getFloat(cursor.getColumnIndex("sdUnifiedPrice"))*100);
            // 数量
            int nuitname = cursor.getInt(cursor.getColumnIndex("nuitName"));

            String nuitName = String.valueOf(nuitname);
            // Worked example: a row priced 12.5 with count 3 becomes 1250 cents and a line value
            // of 3750, which is added to the total. The map's sdUnifiedPrice holds this line
            // value, not the unit price.
            sumSdunifiedPrice +=sdunifiedPrice*nuitname;
            String sdUnifiedPrice = String.valueOf(sdunifiedPrice*nuitname);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("productId", productId);
            map.put("proName", proName);
            map.put("sdUnifiedPrice", sdUnifiedPrice);
            map.put("nuitName", nuitName);
            list.add(map);
        }

        // Any failure while serialising is printed and rethrown unchecked, so savedXML is never
        // reached and nothing is returned.
        try {
            // 实例化一个xml生成工厂
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(xmlWriter);
            // Turns on indented output. If the serializer cannot set this feature it throws, and
            // the exception reaches the catch blocks below.
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // Writes the XML declaration with utf-8 encoding; passing null leaves the standalone
            // attribute out.
            xmlSerializer.startDocument("utf-8", null);
            // 设置xml的根节点(此为根节点)
            xmlSerializer.startTag("", "ReqMessage");
            {
                // Head values are fixed strings, identical on every call.
                xmlSerializer.startTag("", "Head");
                {
                    xmlSerializer.startTag("", "no");
                    xmlSerializer.text("SD00001");
                    xmlSerializer.endTag("", "no");

                    xmlSerializer.startTag("", "amCode");
                    xmlSerializer.text("AM00001");
                    xmlSerializer.endTag("", "amCode");

                    xmlSerializer.startTag("", "opFlag");
                    xmlSerializer.text("addOrders");
                    xmlSerializer.endTag("", "opFlag");

                    xmlSerializer.startTag("", "lsh");
                    xmlSerializer.text("20141209105139889SD00001");
                    xmlSerializer.endTag("", "lsh");

                    xmlSerializer.startTag("", "sign");
                    xmlSerializer.text("MR48bNiEGUKVJjjr5Q3rFwnKiOsudzNIzvnDLDnZ6sutc2XZOlM3JmBxomp49nQ1MyyOYC2Okgaw&#xd=");
                    xmlSerializer.endTag("", "sign");
                }
                xmlSerializer.endTag("", "Head");

                // Body combines values read through SPUtils and SPUtil, each defaulting to empty
                // text when the key is absent, with fixed address fields.
                xmlSerializer.startTag("", "Body");
                {
                    xmlSerializer.startTag("", "cardNo");
                    String share_cardNo  = (String) SPUtils.get(mContext,"cardNo","");
                    xmlSerializer.text(share_cardNo);
                    xmlSerializer.endTag("", "cardNo");

                    String temp_linkAddr = "示例店";
                    xmlSerializer.startTag("", "linkAddr");
                    xmlSerializer.text(temp_linkAddr);
                    xmlSerializer.endTag("", "linkAddr");

                    String temp_linkName = (String)SPUtils.get(mContext,"user_name"  , "");
                    xmlSerializer.startTag("", "linkName");
                    xmlSerializer.text(temp_linkName);
                    xmlSerializer.endTag("", "linkName");

                    String temp_LinkTel = SPUtil.getInstance(mContext).getString("mobilephone", "");
                    xmlSerializer.startTag("", "LinkTel");
                    xmlSerializer.text(temp_LinkTel);
                    xmlSerializer.endTag("", "LinkTel");

                    String temp_postNo = "610000";
                    xmlSerializer.startTag("", "postNo");
                    xmlSerializer.text(temp_postNo);
                    xmlSerializer.endTag("", "postNo");

                    // Uses the cents total from the reading loop, so it equals the sum of every
                    // salePrice written below.
                    String temp_orderAmt = String.valueOf(sumSdunifiedPrice);
                    xmlSerializer.startTag("", "orderAmt");
                    xmlSerializer.text(temp_orderAmt);
                    xmlSerializer.endTag("", "orderAmt");

                    xmlSerializer.startTag("", "orderDetails");
                    {
                        // Read before the finally block closes the cursor. It equals the list
                        // size, because the loop above added one map per row.
                        int rowCount = cursor.getCount();
                        for (int i = 0; i < rowCount; i++) {
                            xmlSerializer.startTag("", "com.qthd.deal.server.client.vo.OrderDetail");
                            {
                                String temp_proId = list.get(i).get("productId");
                                xmlSerializer.startTag("", "proId");
                                xmlSerializer.text(temp_proId);
                                xmlSerializer.endTag("", "proId");

                                String temp_proCount = list.get(i).get("nuitName");
                                xmlSerializer.startTag("", "proCount");
                                xmlSerializer.text(temp_proCount);
                                xmlSerializer.endTag("", "proCount");

                                String temp_proName = list.get(i).get("proName");
                                xmlSerializer.startTag("", "proName");
                                xmlSerializer.text(temp_proName);
                                xmlSerializer.endTag("", "proName");

                                // Product type is written as 1 for every row, whatever the row
                                // holds.
                                xmlSerializer.startTag("", "proType");
                                xmlSerializer.text("1");
                                xmlSerializer.endTag("", "proType");

                                String temp_salePrice = list.get(i).get("sdUnifiedPrice");
                                xmlSerializer.startTag("", "salePrice");
                                xmlSerializer.text(temp_salePrice);
                                xmlSerializer.endTag("", "salePrice");
                            }
                            xmlSerializer.endTag("", "com.qthd.deal.server.client.vo.OrderDetail");
                        }
                    }
                    xmlSerializer.endTag("", "orderDetails");
                }
                xmlSerializer.endTag("", "Body");
            }
            xmlSerializer.endTag("", "ReqMessage");
            xmlSerializer.endDocument();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // Runs whether serialising succeeds or fails, releasing the cursor and helper; nothing
            // after this point reads the cursor.
            cursor.close();
            dbHelper.close();
        }
        //保存XML文件（所存放地址:/data/data/包名/files/文件.xml）
        savedXML(fileName, xmlWriter.toString());
        return xmlWriter.toString();
    }


    //保存XML文件（所存放地址:/data/data/包名/files/文件.xml）
    private void savedXML(String name,String text){
        // MODE_PRIVATE replaces any existing file of that name rather than appending, and getBytes
        // uses the platform default charset. Failures here are printed and swallowed, so
        // pullXMLCreate still returns the XML when saving fails.
        FileOutputStream fos;
        try {
            fos = mContext.openFileOutput(name, Context.MODE_PRIVATE);
            byte[] buffer = text.getBytes();
            fos.write(buffer);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
