/*
 * Stand-in for the loan server (the real one can't be had here). JDK only; it holds members,
 * offers, loan requests and FAQ entries in memory and computes every answer from the requests.
 * Run alone: java -cp target/classes loanserver.LoanServer [port] (18080, R.string.api_base_url).
 *
 * Envelope: each call is POST /<call name> with form fields, always UID (the signed-in member).
 * The answer is {"result": 1 success / 0 failure, "message": text, "data": JSON text (a list call
 * gives an array), "dynamic": JSON text (loan_LookFriendLoan), "page": {"pageIndex", "pageSize",
 * "total"} (paged lists)}.
 * Pages: GET /page/<PagePolicyCode>[?key=report key]; GET /pay?order=N is the payment page.
 *
 * Payment (member_MemberJHApply) is a billing stand-in: it answers unpaid, with the URL of a
 * payment page that never completes. Only tests set paid; the page then sends the browser on to
 * /pay_return and the call answers empty data.
 */
package loanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class LoanServer {

    /** Loan request states. */
    static final int PENDING = 0, ACCEPTED = 1, LENT = 2, DECLINED = 3, CANCELLED = 4;
    static final String[] STATE_NAMES = {"待确认", "待出借", "待还款", "已拒绝", "已取消"};
    /** The IOU centre's order type (position in R.array.IOU_order) of each state. */
    static final int[] ORDER_TYPE_OF_STATE = {0, 0, 1, 2, 2};
    /** Plans of certification time: type 0 (cj) and 1 (dc), list and current price. */
    static final double[] PLAN_LIST_PRICE = {199, 59}, PLAN_PRICE = {99, 29.9};

    static class Member {
        String id, name, mobile, cardNo, address, key = UUID.randomUUID().toString();
        int age, zmScore;
        double balance, credit;
    }

    static class Product {
        int id, day, retype, isxj, applySum, approved;
        String memberId, rate, remark;
        double money, serviceMoney;
    }

    static class Loan {
        int id, day, retype, isPublic, isxj, productId, state;
        String memberId, lenderId, rate, use;
        double money, backM;
        long backTime;
    }

    /** Set only by tests: the billing stand-in then answers paid. */
    public volatile boolean paid;

    private final HttpServer http;
    private final String base;
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final List<Loan> loans = new ArrayList<>();
    /** Emptied only by tests, as a server with no FAQ entries or payment methods answers. */
    public final List<String[]> faqs = new ArrayList<>();
    public final Map<Integer, String> relations = new LinkedHashMap<>();
    private int nextOrder = 1;

    public LoanServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        reset();
        http.start();
    }

    /** Used by tests to take the server down, as when the network fails. */
    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new LoanServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("loan server on 127.0.0.1");
    }

    /** Back to the first data set: three members, two offers of member 2, three requests. */
    public synchronized void reset() {
        paid = false;
        members.clear();
        products.clear();
        loans.clear();
        faqs.clear();
        relations.clear();
        member("1", "张三", 5000, 20000);
        member("2", "李四", 50000, 50000);
        member("3", "王五", 800, 5000);
        product("2", 1000, 30, "12", 81, "");
        product("2", 5000, 60, "18", 82, "按时还款");
        loan("3", null, 0, 2000, 30, "10", "租房");
        loan("1", "2", 1, 1000, 30, "12", "日常消费");
        Loan lent = loan("1", "2", 0, 1000, 7, "12", "日常消费");
        lent.state = LENT;
        lent.backTime = System.currentTimeMillis() - 86400000L;
        String[] names = {"日常消费", "租房", "教育", "医疗", "一次性还本付息", "等额本息", "余额支付", "银行卡支付"};
        int[] ids = {61, 62, 63, 64, 81, 82, 91, 92};
        for (int i = 0; i < ids.length; i++) {
            relations.put(ids[i], names[i]);
        }
        String[][] topics = {{"如何借款", "在借款页选择金额、期限和用途后提交申请。"},
                {"如何出借", "在出借页填写金额、期限和利率后发布。"},
                {"服务费怎么算", "申请费为金额的1%，使用费为每天金额的0.05%。"},
                {"逾期怎么办", "逾期后按逾期利率计息，并记入信用报告。"}};
        for (int i = 1; i <= 23; i++) {
            String[] topic = topics[i % topics.length];
            faqs.add(new String[]{i + ". " + topic[0], "<p>" + topic[1] + "</p>"});
        }
    }

    private void member(String id, String name, double balance, double credit) {
        Member m = new Member();
        m.id = id;
        m.name = name;
        m.mobile = "1380000000" + id;
        m.cardNo = "11010119900101000" + id;
        m.address = "北京";
        m.age = 30;
        m.zmScore = 700;
        m.balance = balance;
        m.credit = credit;
        members.put(id, m);
    }

    private Product product(String memberId, double money, int day, String rate, int retype, String remark) {
        Product p = new Product();
        p.id = products.size() + 1;
        p.memberId = memberId;
        p.money = money;
        p.day = day;
        p.rate = rate;
        p.retype = retype;
        p.remark = remark;
        p.serviceMoney = applyFee(money) + useFee(money, day);
        products.add(p);
        return p;
    }

    private Loan loan(String memberId, String lenderId, int productId, double money, int day, String rate, String use) {
        Loan l = new Loan();
        l.id = loans.size() + 1;
        l.memberId = memberId;
        l.lenderId = lenderId;
        l.productId = productId;
        l.money = money;
        l.day = day;
        l.rate = rate;
        l.use = use;
        l.retype = 81;
        l.backM = round(money + interest(money, rate, day));
        l.backTime = System.currentTimeMillis() + day * 86400000L;
        loans.add(l);
        return l;
    }

    static double applyFee(double money) {
        return round(money * 0.01);
    }

    static double useFee(double money, double days) {
        return round(money * days * 0.0005);
    }

    static double interest(double money, String rate, double days) {
        return round(money * number(rate) / 100 * days / 365);
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double number(String s) {
        return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        q.putAll(form(body.hasNext() ? body.next() : ""));
        String text, type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("page/") || path.startsWith("pay")) {
                type = "text/html; charset=utf-8";
                text = page(path, q);
                if (text == null) {
                    status = 404;
                    text = html("页面不存在", "页面不存在");
                } else if (text.startsWith("/")) {
                    exchange.getResponseHeaders().set("Location", base + text.substring(1));
                    status = 302;
                }
            } else {
                Object answer;
                try {
                    answer = call(path, q, members.get(q.get("UID")));
                } catch (RuntimeException e) {
                    answer = fail("请求错误：" + e.getMessage());
                }
                text = json(answer);
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String name, Map<String, String> q, Member me) {
        Loan loan = q.containsKey("ID") ? find(loans, q.get("ID")) : null;
        Product product = q.containsKey("ID") ? find(products, q.get("ID")) : null;
        switch (name) {
            case "loan_LoanOption": {
                List<Object> amounts = new ArrayList<>(), terms = new ArrayList<>(), params = new ArrayList<>();
                for (int money : new int[]{500, 1000, 2000, 5000, 10000}) {
                    amounts.add(map("Money", money));
                }
                for (int num : new int[]{7, 14, 30, 60, 90}) {
                    terms.add(map("Num", num));
                }
                for (Map.Entry<Integer, String> r : relations.entrySet()) {
                    if (r.getKey() < 90) {
                        params.add(relation(r.getKey()));
                    }
                }
                double credit = me == null ? 0 : me.credit - borrowed(me.id, false);
                return ok("", map("SXMoney", credit, "LoanList", amounts, "TermList", terms, "Type", 0,
                        "LoanSet", json(map("YearRate", 24, "OverdueP", 10)), "PropertyParamList", params));
            }
            case "loan_LoanMoneyInfo": {
                double money = number(q.get("Money")), days = number(q.get("Days"));
                return ok("", map("Applyfee", applyFee(money), "Userfee", useFee(money, days),
                        "Interest", interest(money, q.get("YearRate"), days)));
            }
            case "loan_ProductLoan": {
                if (me == null || number(q.get("Money")) <= 0 || number(q.get("YearRate")) <= 0) {
                    return fail("出借信息不完整");
                }
                Product p = product(me.id, number(q.get("Money")), (int) number(q.get("Days")), q.get("YearRate"),
                        (int) number(q.get("RetType")), q.get("Remark"));
                p.isxj = (int) number(q.get("IsXJ"));
                return ok("发布成功", map("ID", p.id));
            }
            case "loan_applyLoan": {
                Product p = find(products, q.get("ProductID"));
                if (me == null || number(q.get("Money")) <= 0 || (p == null && number(q.get("ProductID")) > 0)) {
                    return fail("借款信息不完整");
                }
                Loan l = loan(me.id, p == null ? null : p.memberId, p == null ? 0 : p.id, number(q.get("Money")),
                        (int) number(q.get("Days")), q.get("YearRate"), q.get("LoanUse"));
                l.retype = (int) number(q.get("RetType"));
                l.isPublic = (int) number(q.get("IsPublic"));
                l.isxj = (int) number(q.get("IsXJ"));
                if (p != null) {
                    p.applySum++;
                }
                return ok("申请成功", map("ID", l.id));
            }
            case "loan_CLoanDetail":
            case "loan_ProductList": {
                if (product == null) {
                    return fail("产品不存在");
                }
                Member lender = members.get(product.memberId);
                if (name.equals("loan_ProductList")) {
                    List<Object> list = new ArrayList<>();
                    for (Product p : products) {
                        if (p.memberId.equals(lender.id)) {
                            list.add(map("productid", p.id, "money", p.money, "days", p.day, "yearrate", p.rate));
                        }
                    }
                    return ok("", list);
                }
                Map<String, Object> info = map("ID", product.id, "Money", product.money, "Day", product.day,
                        "AnnualRate", product.rate, "RepaymentType", product.retype,
                        "RepaymentName", relations.get(product.retype), "HeadImg", "", "TrueName", lender.name,
                        "OrderNo", String.format("P%06d", product.id), "TimeDes", "", "ApplySum", product.applySum,
                        "ThroughputRate", product.applySum == 0 ? 0 : product.approved * 100 / product.applySum,
                        "ServiceMoney", product.serviceMoney, "IsXJ", product.isxj, "Remark", product.remark);
                return ok("", map("Mobile", lender.mobile, "CBalance", borrowed(lender.id, true),
                        "JBalance", borrowed(lender.id, false), "data", json(info)));
            }
            case "tool_TermInfo": {
                List<Object> list = new ArrayList<>();
                for (int id : relations.keySet()) {
                    if (id / 10 == number(q.get("PropertyID"))) {
                        list.add(relation(id));
                    }
                }
                return ok("", list);
            }
            case "getCommunityInfo": {
                int size = (int) number(q.get("PageSize")), index = (int) number(q.get("PageIndex"));
                List<Object> list = new ArrayList<>();
                for (int i = (index - 1) * size; i >= 0 && i < Math.min(index * size, faqs.size()); i++) {
                    list.add(map("Title", faqs.get(i)[0], "Contents", faqs.get(i)[1]));
                }
                Map<String, Object> answer = ok("", list);
                answer.put("page", map("pageIndex", index, "pageSize", size, "total", faqs.size()));
                return answer;
            }
            case "loan_LookFriendLoan": {
                if (loan == null) {
                    return fail("借款不存在");
                }
                Member b = members.get(loan.memberId);
                Map<String, Object> answer = ok("", "");
                answer.put("dynamic", json(map("HeadImg", "", "TrueName", b.name, "Age", b.age,
                        "Address", b.address, "ZMScore", b.zmScore, "PTLoanSum", borrowed(b.id, false),
                        "ApplyMoney", loan.money, "LoanRate", loan.rate, "ApplyDay", loan.day, "LoanUse", loan.use,
                        "BackM", loan.backM, "BackTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loan.backTime)))));
                return answer;
            }
            case "loan_ReceiveLoan": {
                if (loan == null || me == null || loan.state != PENDING || loan.memberId.equals(me.id)
                        || (loan.lenderId != null && !loan.lenderId.equals(me.id))) {
                    return fail("不能处理该借款");
                }
                boolean accept = number(q.get("Type")) == 0;
                loan.state = accept ? ACCEPTED : DECLINED;
                loan.lenderId = me.id;
                Product p = find(products, String.valueOf(loan.productId));
                if (accept && p != null) {
                    p.approved++;
                }
                return ok(accept ? "已同意" : "已拒绝", "");
            }
            case "loan_RecordLoan": {
                if (loan == null || me == null || loan.state != ACCEPTED || !me.id.equals(loan.lenderId)
                        || !relations.containsKey((int) number(q.get("PayMethod"))) || number(q.get("PayMethod")) < 90) {
                    return fail("不能出借该借款");
                }
                if (number(q.get("Money")) != loan.backM) {
                    return fail("金额不符");
                }
                if (number(q.get("PayMethod")) == 91 && me.balance < loan.money) {
                    return fail("余额不足");
                }
                me.balance = round(me.balance - loan.money);
                Member b = members.get(loan.memberId);
                b.balance = round(b.balance + loan.money);
                loan.state = LENT;
                return ok("出借成功", "");
            }
            case "loan_CancelLoan": {
                if (loan == null || me == null || !loan.memberId.equals(me.id) || loan.state > ACCEPTED) {
                    return fail("不能取消该借款");
                }
                loan.state = CANCELLED;
                return ok("已取消", "");
            }
            case "loan_IOUOrder": {
                int orderType = (int) number(q.get("OrderType"));
                if (me == null || orderType < 0 || orderType > 2) {
                    return fail(me == null ? "请先登录" : "未知订单类型");
                }
                List<Object> list = new ArrayList<>();
                for (Loan l : loans) {
                    if ((me.id.equals(l.memberId) || me.id.equals(l.lenderId)) && ORDER_TYPE_OF_STATE[l.state] == orderType) {
                        list.add(map("ID", l.id, "MemberID", l.memberId, "TrueName", members.get(l.memberId).name,
                                "ApplyMoney", l.money, "ApplyDay", l.day, "StateName", STATE_NAMES[l.state]));
                    }
                }
                return ok("", map("ZHYE", me.balance, "JR", borrowed(me.id, false), "JC", borrowed(me.id, true), "List", list));
            }
            case "member_CreditReprot": {
                Member m = members.get(q.get("MemberID"));
                if (m == null) {
                    return fail("会员不存在");
                }
                double overdue = 0;
                for (Loan l : loans) {
                    if (l.state == LENT && l.memberId.equals(m.id) && l.backTime < System.currentTimeMillis()) {
                        overdue += l.backM;
                    }
                }
                return ok("", map("Key", m.key, "HeadImg", "", "TrueName", m.name, "Mobile", m.mobile,
                        "Money", borrowed(m.id, false), "CardNo", m.cardNo, "YQMoney", overdue));
            }
            case "cert_CertSetBase":
                return ok("", map("ZGMaxMoney", PLAN_PRICE[0], "ZGMinMoney", PLAN_PRICE[1],
                        "MaxMoney", PLAN_LIST_PRICE[0], "MinMoney", PLAN_LIST_PRICE[1]));
            case "member_MemberJHApply": {
                int plan = (int) number(q.get("Type"));
                if (me == null || plan < 0 || plan > 1 || number(q.get("Money")) != PLAN_PRICE[plan]) {
                    return fail("支付信息有误");
                }
                return paid ? ok("支付成功", "") : ok("请完成支付", base + "pay?order=" + nextOrder++);
            }
            default:
                return fail("未知请求：" + name);
        }
    }

    /** The HTML of a page, a "/path" to redirect to, or null when there is none. */
    private String page(String path, Map<String, String> q) {
        if (path.equals("pay")) {
            return paid ? "/pay_return?order=" + q.get("order") : html("支付", "订单" + q.get("order") + "等待支付");
        }
        if (path.equals("pay_return")) {
            return html("支付完成", "订单" + q.get("order") + "已支付");
        }
        if (path.equals("page/LoanPolicy")) {
            return html("借款协议", "借款人应按约定的期限和利率还款，出借人应按约定出借。");
        }
        Member m = null;
        for (Member each : members.values()) {
            if (each.key.equals(q.get("key"))) {
                m = each;
            }
        }
        if (m == null) {
            return null;
        }
        switch (path) {
            case "page/ZMXYReport":
                return html("芝麻信用报告", m.name + "：芝麻分" + m.zmScore);
            case "page/GRXXReport":
                return html("个人信息", m.name + "，" + m.age + "岁，" + m.address + "，身份证" + m.cardNo);
            case "page/TXLReport":
                return html("通讯录", m.name + "：" + m.mobile);
            case "page/YYSReport":
                return html("运营商报告", m.mobile + "：实名" + m.name);
            default:
                return null;
        }
    }

    /** What member id has lent (lender) or borrowed and not yet repaid. */
    private double borrowed(String id, boolean lender) {
        double sum = 0;
        for (Loan l : loans) {
            if (l.state == LENT && id.equals(lender ? l.lenderId : l.memberId)) {
                sum += l.money;
            }
        }
        return sum;
    }

    private Map<String, Object> relation(int id) {
        return map("ID", id, "Name", relations.get(id), "PropertyID", id / 10);
    }

    private static <T> T find(List<T> list, String id) {
        int index = (int) number(id) - 1;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    static Map<String, Object> ok(String message, Object data) {
        return map("result", 1, "message", message, "data", data instanceof String ? data : json(data));
    }

    static Map<String, Object> fail(String message) {
        return map("result", 0, "message", message, "data", "");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> form(String text) {
        Map<String, String> q = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }

    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Double) {
            return new BigDecimal((Double) o).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        }
        if (o instanceof Number) {
            return o.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object item : (List<?>) o) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
