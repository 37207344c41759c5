// Part of the server stand-in (see StubServer): membership. The app server's side: the pending
// trades (addPreTradingRecord), the pay log, the order check (dealOrder), the membership
// (memberCharge) and the bills (chargeBill). In place of the WeChat pay service: its unifiedorder,
// a prepay order in XML for a well-formed XML request. No one pays here: an order stays unpaid
// unless a test marks it paid with markPaid.
package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class MemberRoutes {

    /** A recharge the app recorded before paying; paid only by markPaid, charged once memberCharge applied it. */
    public static class Trade {
        public String userID;
        public String outTradeNo;
        public String amount;
        public long time;
        public volatile boolean paid;
        public volatile boolean charged;
    }

    private static final Map<StubServer, MemberRoutes> ALL = new ConcurrentHashMap<>();
    private static final String[] ORDER_FIELDS = {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "notify_url", "trade_type", "sign"};

    public final List<Trade> trades = Collections.synchronizedList(new ArrayList<>());
    /** The pay service's prepay orders: out_trade_no to prepay_id. */
    public final Map<String, String> prepays = new ConcurrentHashMap<>();
    /** The pay requests and answers the app logged: userId, paramQuest, paramWx. */
    public final List<Map<String, String>> wxapiLogs = Collections.synchronizedList(new ArrayList<>());
    /** The members: userID to the trade that made the membership. */
    public final Map<String, Trade> members = new ConcurrentHashMap<>();

    public static MemberRoutes of(StubServer s) {
        return ALL.get(s);
    }

    /** What the pay service's notice would do once the user paid: the order becomes paid. */
    public boolean markPaid(String outTradeNo) {
        Trade trade = trade(outTradeNo);
        if (trade == null) {
            return false;
        }
        trade.paid = true;
        return true;
    }

    private Trade trade(String outTradeNo) {
        synchronized (trades) {
            for (Trade trade : trades) {
                if (trade.outTradeNo.equals(outTradeNo)) {
                    return trade;
                }
            }
        }
        return null;
    }

    static void register(StubServer s) {
        MemberRoutes m = new MemberRoutes();
        ALL.put(s, m);
        Store store = s.store;
        s.route("/home/wxnative/addPreTradingRecord", req -> {
            String userID = req.get("user_id");
            if (!store.isUser(userID)) {
                return StubServer.answer(0, "用户不存在", null);
            }
            if (req.get("out_trade_no") == null || m.trade(req.get("out_trade_no")) != null) {
                return StubServer.answer(0, "订单号无效", null);
            }
            Trade trade = new Trade();
            trade.userID = userID;
            trade.outTradeNo = req.get("out_trade_no");
            trade.amount = req.get("total_fee");
            trade.time = System.currentTimeMillis();
            m.trades.add(trade);
            return StubServer.answer(200, "记录成功", null);
        });
        s.route("/pay/unifiedorder", req -> {
            Map<String, String> order = parseXml(req.text());
            if (order == null) {
                return fail("XML格式错误");
            }
            // Only presence is checked: the sign is never verified, whereas the WeChat pay service
            // rejects an order whose sign does not match, and it also requires spbill_create_ip,
            // which this list does not ask for.
            for (String field : ORDER_FIELDS) {
                if (order.get(field) == null || order.get(field).isEmpty()) {
                    return fail("缺少参数" + field);
                }
            }
            if (!order.get("total_fee").matches("[1-9][0-9]*")) {
                return fail("total_fee参数错误");
            }
            // notify_url is only checked for presence and nothing is ever sent to it, whereas the
            // pay service posts the payment result there once the user pays.
            String prepayId = m.prepays.get(order.get("out_trade_no"));
            if (prepayId == null) {
                prepayId = "wx" + System.currentTimeMillis() + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                m.prepays.put(order.get("out_trade_no"), prepayId);
            }
            // The answer carries no sign field, unlike the pay service's answers, which are
            // signed.
            return "<xml>" + cdata("return_code", "SUCCESS") + cdata("return_msg", "OK")
                    + cdata("appid", order.get("appid")) + cdata("mch_id", order.get("mch_id"))
                    + cdata("nonce_str", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    + cdata("result_code", "SUCCESS") + cdata("prepay_id", prepayId)
                    + cdata("trade_type", order.get("trade_type")) + "</xml>";
        });
        s.route("/home/wxnative/addWxapiLog", req -> {
            if (req.get("userId") == null || req.get("paramWx") == null) {
                return StubServer.answer(0, "参数错误", null);
            }
            Map<String, String> log = new HashMap<>();
            log.put("userId", req.get("userId"));
            log.put("paramQuest", req.get("paramQuest"));
            log.put("paramWx", req.get("paramWx"));
            m.wxapiLogs.add(log);
            return StubServer.answer(200, "记录成功", null);
        });
        s.route("/home/wxnative/dealOrder", req -> {
            Trade trade = m.trade(String.valueOf(req.get("out_trade_no")));
            if (trade == null || !trade.userID.equals(req.get("user_id"))) {
                return StubServer.answer(0, "订单不存在", null);
            }
            return trade.paid ? StubServer.answer(200, "支付成功", null) : StubServer.answer(0, "订单未支付", null);
        });
        s.route("/Api3/User/memberCharge", req -> {
            synchronized (m.trades) {
                for (Trade trade : m.trades) {
                    if (trade.userID.equals(req.get("userID")) && trade.paid && !trade.charged) {
                        trade.charged = true;
                        m.members.put(trade.userID, trade);
                        return StubServer.answer(1, "充值成功", null);
                    }
                }
            }
            return StubServer.answer(0, "没有已支付的订单", null);
        });
        s.route("/Api/User/chargeBill", req -> {
            List<Map<String, Object>> bills = new ArrayList<>();
            synchronized (m.trades) {
                for (Trade trade : m.trades) {
                    if (trade.userID.equals(req.get("userID"))) {
                        // Oldest first, as recorded; type 1 is a recharge (2 would be a commission).
                        bills.add(Store.row("title", "会员充值", "remark", "微信支付 订单号" + trade.outTradeNo,
                                "time", Store.time(trade.time), "amount", trade.amount,
                                "type", "1", "status", trade.paid ? "1" : "0"));
                    }
                }
            }
            if (bills.isEmpty()) {
                return StubServer.answer(0, "暂无数据", null);
            }
            Map<String, Object> answer = StubServer.answer(1, "获取成功", null);
            answer.put("bill", bills);
            return answer;
        });
    }

    private static String fail(String msg) {
        return "<xml>" + cdata("return_code", "FAIL") + cdata("return_msg", msg) + "</xml>";
    }

    private static String cdata(String name, String value) {
        return "<" + name + "><![CDATA[" + value + "]]></" + name + ">";
    }

    /** The children of the root <xml> element as name to text, or null if the body is not such XML. */
    private static Map<String, String> parseXml(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            if (!"xml".equals(root.getNodeName())) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    map.put(node.getNodeName(), node.getTextContent());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
