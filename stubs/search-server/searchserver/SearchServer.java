/*
 * A small stand-in for the app's search server (http://chemistry-search.example/request_handler/),
 * which can't be had here. It was written for this project's tests and start. It answers
 * get_reactions from its own small data in stubs/search-server/reactions.json, read relative to
 * the project root.
 */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServer {
    private static final int PAGE_SIZE = 3;

    /**
     * Binds 127.0.0.1:port and serves POST /request_handler/ until the caller calls stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        final JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/search-server/reactions.json")), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/request_handler/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String reply = "";
                if (!exchange.getRequestMethod().equals("POST")) {
                    code = 405;
                } else {
                    try {
                        reply = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")), data).toString();
                    } catch (JSONException e) {
                        // Not JSON, or JSON without the fields a request needs.
                        code = 400;
                    }
                }

                byte[] bytes = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Matches are the reactions holding every requested substance on the requested side, in data
     * order; the reply carries the page of at most PAGE_SIZE of them that starts at offset.
     */
    private static JSONObject answer(JSONObject request, JSONObject data) throws JSONException {
        int offset = request.optInt("offset", 0);
        int total = 0;
        JSONArray rows = new JSONArray();
        JSONObject reply = new JSONObject();

        if (!request.optString("method").equals("get_reactions")) {
            reply.put("error", "unknown method");
        } else {
            // Texts come in the request locale when the data has it, else in English.
            String locale = "en";
            JSONArray locales = data.getJSONArray("locales");
            for (int i = 0; i < locales.length(); i++) {
                if (locales.getString(i).equals(request.optString("locale")))
                    locale = locales.getString(i);
            }

            JSONArray wanted = request.getJSONArray("content_substances");
            JSONArray reactions = data.getJSONArray("reactions");
            for (int i = 0; i < reactions.length(); i++) {
                JSONObject reaction = reactions.getJSONObject(i);
                boolean is_match = true;
                for (int j = 0; j < wanted.length(); j++) {
                    JSONObject substance = wanted.getJSONObject(j);
                    JSONArray ids = reaction.getJSONArray(substance.getBoolean("is_reactant") ? "reactants" : "products");
                    if (!contains(ids, substance.getLong("substance_id")))
                        is_match = false;
                }
                if (is_match) {
                    if (total >= offset && total < offset + PAGE_SIZE)
                        rows.put(row(reaction, data.getJSONObject("substances"), locale));
                    total++;
                }
            }
            reply.put("error", "OK");
        }

        reply.put("total_number", total);
        reply.put("offset", offset);
        reply.put("response", rows);
        return reply;
    }

    private static boolean contains(JSONArray ids, long id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getLong(i) == id)
                return true;
        }
        return false;
    }

    /**
     * One reaction in the app's ReactionData JSON form.
     */
    private static JSONObject row(JSONObject reaction, JSONObject all_substances, String locale) throws JSONException {
        JSONArray substances = new JSONArray();
        for (int side = 0; side < 2; side++) {
            JSONArray ids = reaction.getJSONArray(side == 0 ? "reactants" : "products");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject substance = all_substances.getJSONObject(String.valueOf(ids.getInt(i)));
                JSONObject names = substance.getJSONObject("names");
                substances.put(new JSONObject()
                        .put("substance_id", ids.getInt(i))
                        .put("is_reactant", side == 0)
                        .put("substance_name", names.has(locale) ? names.getString(locale) : names.getString("en"))
                        .put("substance_formula", substance.getString("formula")));
            }
        }

        JSONArray conditions = new JSONArray();
        JSONArray texts = reaction.getJSONArray("conditions");
        for (int i = 0; i < texts.length(); i++) {
            JSONObject text = texts.getJSONObject(i);
            String text_locale = text.has(locale) ? locale : "en";
            conditions.put(new JSONObject()
                    .put("condition", text.getString(text_locale))
                    .put("locale", text_locale));
        }

        return new JSONObject()
                .put("reaction_hash", reaction.getString("hash"))
                .put("is_reversible", reaction.getBoolean("reversible"))
                .put("is_image", false)
                .put("formula", reaction.getString("formula"))
                .put("locale", locale)
                .put("src", "")
                .put("src_local", "")
                .put("substances", substances)
                .put("conditions", conditions);
    }
}
