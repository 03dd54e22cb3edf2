/*
 * Part of the game-server stand-in: pay. Each app's pay config, the orders it creates for a
 * logged-in player (type 1: the order pay system's OrderParam as a quoted JSON string; type 2: the
 * cashier desk's coupons and providers), cancel, prepay and the order query. Also the billing
 * stand-in's H5 pages: the WeChat page that hands over to the WeChat app, and the return page.
 * Orders stay unpaid unless a test calls markPaid.
 */
package com.kwai.sdk.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes implements GameServerStandIn.Routes {

    /** One order: its state is "created", "cancelled", "prepaid" or "paid". */
    public static final class Order {
        public final String gameOrderId;
        public final int price;
        public String state = "created";
        public String provider;
        public String couponId;
        public int amount;

        Order(String gameOrderId, int price) {
            this.gameOrderId = gameOrderId;
            this.price = price;
        }
    }

    /** Pay config per app id (payCode, pluginMode); an app without one gets pay code 1. */
    public final Map<String, Map<String, Object>> payConfigs = new ConcurrentHashMap<>();
    /** The coupons (id, name, value, threshold) the player holds. */
    public final List<Map<String, Object>> coupons = new ArrayList<>();
    /** The providers the cashier desk offers, in order. */
    public final List<Map<String, Object>> providers = new ArrayList<>(List.of(
            Map.of("payProvider", "WECHAT", "payMethod", "H5"), Map.of("payProvider", "ALIPAY", "payMethod", "H5")));
    /** Apps whose order server hands the pay param as form text instead of JSON. */
    public final List<String> formTextApps = new ArrayList<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private GameServerStandIn server;

    @Override
    public void install(GameServerStandIn server) {
        this.server = server;
        server.on("GET", "/game/pay/config", call -> {
            Map<String, Object> answer = GameServerStandIn.ok("payCode", 1, "pluginMode", 0);
            answer.putAll(payConfigs.getOrDefault(String.valueOf(call.cookies.get("app_id")), Map.of()));
            return answer;
        });
        server.on("POST", "/game/pay/order", call -> {
            if (call.cookies.get("game_token") == null) {
                return GameServerStandIn.result(-10009, "error_msg", "not logged in");
            }
            JsonObject info = call.json().getAsJsonObject();
            int price = info.get("price").getAsInt() * info.get("count").getAsInt();
            if (price <= 0) {
                return GameServerStandIn.result(-1, "error_msg", "bad price");
            }
            String outOrderNo = "out_" + info.get("orderId").getAsString();
            if (orders.putIfAbsent(outOrderNo, new Order(info.get("orderId").getAsString(), price)) != null) {
                return GameServerStandIn.result(-1, "error_msg", "order exists");
            }
            String merchant = "merchant_" + call.cookies.get("app_id");
            Object payParam;
            if ("2".equals(call.param("payType"))) {
                List<Map<String, Object>> usable = new ArrayList<>();
                for (Map<String, Object> c : coupons) {
                    if (((Number) c.get("threshold")).intValue() <= price) {
                        usable.add(c);
                    }
                }
                payParam = Map.of("outOrderNo", outOrderNo, "coupons", usable, "providers", providers);
            } else if (formTextApps.contains(call.cookies.get("app_id"))) {
                payParam = "merchantId=" + merchant + "&outOrderNo=" + outOrderNo;
            } else {
                JsonObject param = new JsonObject();
                param.addProperty("merchantId", merchant);
                param.addProperty("outOrderNo", outOrderNo);
                payParam = param.toString();
            }
            return GameServerStandIn.ok("payParam", payParam, "payData",
                    "{\"orderId\":\"" + info.get("orderId").getAsString() + "\",\"price\":" + price + "}");
        });
        server.on("POST", "/game/pay/order/cancel", call -> {
            Order order = orders.get(call.param("outOrderNo"));
            if (order == null || !order.state.equals("created") && !order.state.equals("prepaid")) {
                return GameServerStandIn.result(-1, "error_msg", "no open order");
            }
            order.state = "cancelled";
            return GameServerStandIn.ok();
        });
        server.on("POST", "/game/pay/prepay", call -> {
            String outTradeNo = call.param("outOrderNo");
            Order order = orders.get(outTradeNo);
            if (order == null || !order.state.equals("created")) {
                return GameServerStandIn.result(-1, "error_msg", "no open order");
            }
            JsonObject desk = JsonParser.parseString(call.param("cashierDesk")).getAsJsonObject();
            order.provider = desk.getAsJsonObject("selectProvider").get("payProvider").getAsString();
            order.amount = order.price;
            if (desk.has("selectCoupon")) {
                order.couponId = desk.getAsJsonObject("selectCoupon").get("id").getAsString();
                for (Map<String, Object> c : coupons) {
                    if (c.get("id").equals(order.couponId)) {
                        order.amount = Math.max(order.price - ((Number) c.get("value")).intValue(), 0);
                    }
                }
            }
            order.state = "prepaid";
            String config = order.provider.equals("WECHAT")
                    ? "{\"mweb_url\":\"" + server.url("/pay/h5/wechat?outTradeNo=" + outTradeNo) + "\"}"
                    : "out_trade_no=" + outTradeNo + "&total_amount=" + order.amount;
            return GameServerStandIn.ok("outTradeNo", outTradeNo, "referer", server.url("/pay/h5/return"),
                    "providerConfig", config);
        });
        server.on("GET", "/game/pay/order/query", call -> {
            Order order = orders.get(call.param("outTradeNo"));
            if (order == null) {
                return Map.of("code", "0");
            }
            return Map.of("code", "1", "data", "{\"status\":" + (order.state.equals("paid") ? 2 : 1) + "}");
        });
        server.on("GET", "/pay/h5/wechat", call -> {
            Order order = orders.get(call.param("outTradeNo"));
            call.status(order == null ? 404 : 302);
            call.header("Location", "weixin://wap/pay?prepayid=" + call.param("outTradeNo"));
            return "";
        });
        server.on("GET", "/pay/h5/return", call -> {
            call.contentType("text/html; charset=utf-8");
            return "<html><body>pay over</body></html>";
        });
    }

    /** For tests: the player paid this order at the provider. */
    public void markPaid(String outTradeNo) {
        orders.get(outTradeNo).state = "paid";
    }

    /** The coupon as the server keeps it. */
    public static Map<String, Object> coupon(String id, String name, int value, int threshold) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("value", value);
        map.put("threshold", threshold);
        return map;
    }
}
