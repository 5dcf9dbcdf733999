// Stand-in for the venue's member server, for tests and the start command: a JDK-only HTTP server on
// 127.0.0.1 that answers the app's Base64 XML requests (routed on Head/opFlag) with Base64 JSON, keeping
// members, cards, ledgers, orders and verification codes in memory, plus the brand page, music and
// product image GET routes. Catalogue, brands and monthly songs come from the resource venue.properties.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VenueServer {
    private static final String PATH = "/sd_deal/sddeal/";
    private static final String VO = "com.qthd.deal.server.client.vo.";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** One member and its card. */
    private static final class Member {
        String cardNo, mobile, name, address, password;
        long cash, points;
        final List<Object> ledger = new ArrayList<>();
        final List<Object> orders = new ArrayList<>();
    }

    private final Map<String, String> brands = new LinkedHashMap<>();
    private final List<String[]> products;
    private final List<String[]> months;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Member> byMobile = new HashMap<>();
    private final Map<String, Member> byCard = new HashMap<>();
    private final Random random = new Random();
    private long cardSeq, serialSeq, orderSeq;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer http;
    private final String base;

    private VenueServer() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(
                VenueServer.class.getClassLoader().getResourceAsStream("venue.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        for (String[] b : rows(p, "brand")) {
            brands.put(b[0], b[1]);
        }
        products = rows(p, "product");
        months = rows(p, "month");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PATH, this::handle);
        http.setExecutor(pool);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    public static VenueServer start() throws IOException {
        return new VenueServer();
    }

    public String url() {
        return base + "excute_app.do";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private static List<String[]> rows(Properties p, String prefix) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 1; p.containsKey(prefix + "." + i); i++) {
            rows.add(p.getProperty(prefix + "." + i).split("\\|"));
        }
        return rows;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        try {
            if (path.equals("excute_app.do") && ex.getRequestMethod().equals("POST")) {
                api(ex);
            } else if (path.equals("brand.do")) {
                String page = brandPage(param(ex.getRequestURI().getQuery(), "brandId"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "no such brand" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("music/") && path.endsWith(".wav")
                    && month(path.substring(6, path.length() - 4)) != null) {
                send(ex, 200, "audio/wav", wav());
            } else if (path.startsWith("img/") && path.endsWith(".png")
                    && product(path.substring(4, path.length() - 4)) != null) {
                send(ex, 200, "image/png", png(path.substring(4, path.length() - 4)));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, Object> answer = null;
        String error;
        try {
            byte[] xml = Base64.getMimeDecoder().decode(ex.getRequestBody().readAllBytes());
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getDocumentElement();
            String op = field((Element) root.getElementsByTagName("Head").item(0), "opFlag");
            answer = answer(op, (Element) root.getElementsByTagName("Body").item(0));
            error = "unknown opFlag: " + op;
        } catch (Exception e) {
            error = "unreadable request: " + e;
        }
        if (answer == null) {
            send(ex, 400, "text/plain; charset=utf-8", error.getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder sb = new StringBuilder();
        json(sb, answer);
        send(ex, 200, "text/plain; charset=utf-8",
                Base64.getEncoder().encode(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String field(Element e, String name) {
        Node n = e.getElementsByTagName(name).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    // ---- operations ----

    private synchronized Map<String, Object> answer(String op, Element in) {
        switch (op) {
            case "verCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(field(in, "mobile"), code);
                return ok(map("verCode", code));
            }
            case "register": {
                String mobile = field(in, "mobile");
                if (!field(in, "verCode").equals(codes.get(mobile))) {
                    return fail("DEAL0001", "验证码错误", map("isSuccess", 0));
                }
                if (byMobile.containsKey(mobile)) {
                    return fail("DEAL0002", "该手机号已注册", map("isSuccess", 0));
                }
                codes.remove(mobile);
                Member m = new Member();
                m.cardNo = String.format("8800%012d", ++cardSeq);
                m.mobile = mobile;
                m.name = mobile;
                m.address = field(in, "address");
                m.password = field(in, "loginPsd");
                byMobile.put(mobile, m);
                byCard.put(m.cardNo, m);
                return ok(map("isSuccess", 1));
            }
            case "login": {
                Member m = byMobile.get(field(in, "mobile"));
                if (m == null) {
                    return fail("DEAL0003", "该手机号未注册", map());
                }
                if (!m.password.equals(field(in, "psw"))) {
                    return fail("DEAL0004", "密码错误", map());
                }
                return ok(map("address", m.address, "cusName", m.name, "cashBalance", m.cash,
                        "cardNo", m.cardNo, "pointBalance", m.points));
            }
            case "customer": {
                Member m = byMobile.get(field(in, "mobile"));
                if (m == null) {
                    return fail("DEAL0003", "该手机号未注册", map("issuc", 1));
                }
                String pwd = field(in, "cusPwd"), address = field(in, "address"), name = field(in, "cusName");
                if (!pwd.isEmpty()) m.password = pwd;
                if (!address.isEmpty()) m.address = address;
                if (!name.isEmpty()) m.name = name;
                return ok(map("issuc", 0));
            }
            case "product": {
                int page = Integer.parseInt(field(in, "pageNum")), size = Integer.parseInt(field(in, "pageSize"));
                List<Object> all = new ArrayList<>();
                for (String[] c : products) {
                    if (c[8].equals(field(in, "bigType")) && c[9].equals(field(in, "type"))) {
                        all.add(map("productId", c[0], "proName", c[1], "getScore", c[2], "marketPrice", c[3],
                                "sdUnifiedPrice", c[4], "brandName", brands.get(c[5]), "brandId", c[5],
                                "nuitName", c[6], "nuitId", c[7], "saveDir", base + "img/" + c[0] + ".png"));
                    }
                }
                int from = Math.min(all.size(), (page - 1) * size);
                return ok(map("page", page, "pageSize", size, "sumPage", (all.size() + size - 1) / size,
                        "products", map(VO + "Product", all.subList(from, Math.min(all.size(), from + size)))));
            }
            case "addOrders": {
                Member m = byCard.get(field(in, "cardNo"));
                if (m == null) {
                    return fail("DEAL0005", "会员卡不存在", map("isSuccess", 0, "orderNum", ""));
                }
                List<Object> lines = new ArrayList<>();
                NodeList details = in.getElementsByTagName(VO + "OrderDetail");
                for (int i = 0; i < details.getLength(); i++) {
                    Element d = (Element) details.item(i);
                    lines.add(map("proId", field(d, "proId"), "proCount", field(d, "proCount"),
                            "proName", field(d, "proName"), "proType", field(d, "proType"),
                            "salePrice", field(d, "salePrice")));
                }
                String orderNum = LocalDateTime.now().format(STAMP) + String.format("%06d", ++orderSeq);
                m.orders.add(map("orderNum", orderNum, "addDate", LocalDateTime.now().format(TIME),
                        "linkAddr", field(in, "linkAddr"), "LinkTel", field(in, "LinkTel"),
                        "orderDetails", map(VO + "OrderDetail", lines)));
                return ok(map("isSuccess", 1, "orderNum", orderNum));
            }
            case "ord":
                return ord(in);
            case "cardRecharge": {
                String no = field(in, "cardNo");
                Member m = byCard.getOrDefault(no, byMobile.get(no));
                if (m == null) {
                    return fail("DEAL0005", "会员卡不存在", map());
                }
                long amount = Long.parseLong(field(in, "rechargeAmount"));
                m.cash += amount;
                String snNo = ledger(m, amount, 2, 1, "");
                return ok(map("balance", m.cash, "merchantName", "咖啡与音乐会员店", "cardType", 1, "snNo", snNo));
            }
            case "getCardLs": {
                Member m = byCard.get(field(in, "cardNo"));
                return ok(map("cardLs", map(VO + "CardLs", m == null ? List.of() : new ArrayList<>(m.ledger))));
            }
            case "getOrders": {
                Member m = byCard.get(field(in, "cardNo"));
                return ok(map("orders", map(VO + "OrderHead", m == null ? List.of() : new ArrayList<>(m.orders))));
            }
            case "getAutoList": {
                List<Object> list = new ArrayList<>();
                for (String[] c : months) {
                    list.add(map("autoName", c[1], "autoTime", c[0]));
                }
                return ok(map("autoList", map(VO + "AutoVO", list)));
            }
            case "getMusic": {
                String asked = field(in, "audioTime"), time = asked;
                for (String[] c : months) {
                    if (asked.isEmpty() && c[0].compareTo(time) > 0) time = c[0];
                }
                String[] c = month(time);
                if (c == null) {
                    return fail("DEAL0007", "该月份没有音乐", map());
                }
                return ok(map("audioName", c[2], "savePath", base + "music/" + c[0] + ".wav",
                        "author", c[3], "imagePath", ""));
            }
            case "getBrand": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> b : brands.entrySet()) {
                    list.add(map("brandName", b.getValue(), "brandId", b.getKey()));
                }
                return ok(map("brandList", map(VO + "BrandVO", list)));
            }
            default:
                return null;
        }
    }

    /** isAddintegral 1 adds points, 2 takes points, 3 takes cash; 2 and 3 need the password. */
    private Map<String, Object> ord(Element in) {
        Member m = byCard.get(field(in, "cardNo"));
        if (m == null) {
            return fail("DEAL0005", "会员卡不存在", map());
        }
        String kind = field(in, "isAddintegral"), amCode = field(in, "amCode");
        if (kind.equals("1")) {
            long points = Long.parseLong(field(in, "integral"));
            m.points += points;
            ledger(m, points, 1, 2, amCode);
            return ok(map());
        }
        if (!kind.equals("2") && !kind.equals("3")) {
            return fail("DEAL0008", "交易类型错误", map());
        }
        if (!m.password.equals(field(in, "cardPwd"))) {
            return fail("DEAL0004", "密码错误", map());
        }
        boolean cash = kind.equals("3");
        long amount = Long.parseLong(field(in, cash ? "deductAmount" : "integral"));
        if (amount > (cash ? m.cash : m.points)) {
            return fail("DEAL0006", cash ? "余额不足" : "积分不足", map());
        }
        if (cash) m.cash -= amount; else m.points -= amount;
        ledger(m, -amount, 1, cash ? 1 : 2, amCode);
        return ok(map());
    }

    /** Adds a ledger row to the member's card and returns its serial number. */
    private String ledger(Member m, long amount, int billsType, int cardType, String amCode) {
        String snNo = "SN" + LocalDateTime.now().format(STAMP) + String.format("%06d", ++serialSeq);
        m.ledger.add(map("billsDate", map("content", LocalDateTime.now().format(TIME), "class", "java.util.Date"),
                "billsAmount", amount, "billsType", billsType, "cardType", cardType,
                "amCode", amCode.isEmpty() ? "AM00001" : amCode, "snNo", snNo));
        return snNo;
    }

    private String[] month(String autoTime) {
        for (String[] c : months) {
            if (c[0].equals(autoTime)) return c;
        }
        return null;
    }

    private String[] product(String productId) {
        for (String[] c : products) {
            if (c[0].equals(productId)) return c;
        }
        return null;
    }

    // ---- GET content ----

    private String brandPage(String brandId) {
        String name = brands.get(brandId);
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(name).append("</title></head><body><h1>").append(name).append("</h1><ul>");
        for (String[] c : products) {
            if (c[5].equals(brandId)) sb.append("<li>").append(c[1]).append(" ￥").append(c[4]).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** One second of a quiet 440 Hz tone, 8 kHz 8-bit mono PCM. */
    private static byte[] wav() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + Math.round(16 * Math.sin(2 * Math.PI * 440 * i / 8000.0))));
        }
        return b.array();
    }

    /** A 64x64 PNG in a colour derived from the product id. */
    private static byte[] png(String productId) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, (productId.hashCode() * 0x9E3779B1) & 0xFFFFFF);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- JSON ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Map<String, Object> body) {
        return fail("DEAL0000", "成功", body);
    }

    private static Map<String, Object> fail(String code, String message, Map<String, Object> body) {
        return map("RspMessage", map("Head", map("returnCode", code, "returnMessage", message), "Body", body));
    }

    private static void json(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(sb, e.getKey());
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                json(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (v instanceof Number) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
