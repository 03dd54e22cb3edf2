/*
 * Part of the game-server stand-in: the operation pop-ups that a /gameCenter uri leads to, per app
 * and act id, and the images they show (a PNG drawn at the size and colour the image url asks for;
 * AccountRoutes' user head images are such urls too).
 */
package com.kwai.sdk.server;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class TouchRoutes implements GameServerStandIn.Routes {

    /** Pop-ups by app id + "/" + act id, in the order they are shown. */
    public final Map<String, List<Map<String, Object>>> popups = new ConcurrentHashMap<>();

    /** Adds a pop-up of an act; config is sent as JSON text, as the SDK reads it. */
    public void addPopup(String appId, String actId, int id, int type, Object config, String message, String url,
                         int jumpType) {
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("id", id);
        popup.put("type", type);
        popup.put("config", new Gson().toJson(config));
        popup.put("message", message);
        popup.put("url", url);
        popup.put("jumpType", jumpType);
        popups.computeIfAbsent(appId + "/" + actId, k -> new ArrayList<>()).add(popup);
    }

    @Override
    public void install(GameServerStandIn server) {
        server.on("GET", "/game/touch/popups", call -> {
            String appId = call.cookies.get("app_id");
            String actId = call.param("act_id");
            if (appId == null || actId == null) {
                return GameServerStandIn.result(-1, "error_msg", "no app id or act id");
            }
            return GameServerStandIn.ok("popups", popups.getOrDefault(appId + "/" + actId, new ArrayList<>()));
        });
        server.on("GET", "/game/touch/image", call -> {
            int width = Integer.parseInt(call.param("w"));
            int height = Integer.parseInt(call.param("h"));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode("#" + call.param("color")).getRGB();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            call.contentType("image/png");
            return out.toByteArray();
        });
    }
}
