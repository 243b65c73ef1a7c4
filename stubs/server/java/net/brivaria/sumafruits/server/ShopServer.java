/*
 * Stand-in for the shop's server (can't be had here): one HTTPS server for shop.example, store.example,
 * www.store.example, store-api.example and fruitshop.example (the address the JVM's hosts file gives them, port 443),
 * dispatching on the path only. Answers take the shapes the app parses,
 * computed from the request and the state loaded from stubs/server/shop-data.json; /images/<name> serves a
 * solid-colour PNG made from the name, or a photo uploaded by editProfile.
 */
package net.brivaria.sumafruits.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer implements HttpHandler {
    static final int PAGE = 10;
    private static ShopServer instance;
    private static Runnable stop;                                // stops this copy's HttpsServer

    private JSONObject db;                                       // the data file, then changed by the requests
    private final Map<String, String> tokens = new HashMap<>();  // api token -> user id
    private final Map<String, byte[]> images = new HashMap<>();  // /images/<name>
    private int seq;
    private HttpExchange ex;                                     // the request being answered,
    private JSONObject req;                                      // its query, JSON body or form fields,
    private final Map<String, byte[]> files = new HashMap<>();   // its multipart files
    private String lang;                                         // and its X-Localization

    /** Starts the server once per JVM and returns it. */
    public static synchronized ShopServer start() {
        // each Robolectric sandbox loads its own copy of this class; the one serving is noted in the system properties
        Object serving = System.getProperties().get("shop.server");
        if (instance != null && serving == stop) return instance;
        if (serving instanceof Runnable) ((Runnable) serving).run();
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("shop.keystore"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("shop.example"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ShopServer shop = instance != null ? instance : new ShopServer();
            shop.reset();
            server.createContext("/", shop);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
            Thread starter = new Thread(server::start); // its dispatcher thread inherits daemon: the JVM can end
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put("shop.server", stop = () -> server.stop(0));
            return instance = shop;
        } catch (Exception e) {
            throw new IllegalStateException("shop server did not start", e);
        }
    }

    /** Reloads the state from the data file: carts, sign-ins and everything stored since are gone. */
    public synchronized void reset() {
        try {
            // Everything this stub serves comes from this one JSON tree held in memory, read
            // afresh from the data file. Requests change only the tree, so nothing they store
            // outlives a reset or the JVM.
            db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shop-data.json")), UTF_8));
            db.put("carts", new JSONObject());
            tokens.clear();
            for (JSONObject u : rows("users")) tokens.put(u.getString("api_token"), u.getString("id"));
            images.clear();
            seq = 1000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored table, live: users, orders, payments, reviews, inquiries, password_resets, addresses, wishlist, notifications. */
    public synchronized JSONArray table(String name) {
        return db.optJSONArray(name);
    }

    /** The rows of a guest cart (empty if it has none). */
    public synchronized JSONArray cartRows(String tempUniqueId) {
        JSONObject cart = db.optJSONObject("carts").optJSONObject(tempUniqueId);
        return cart == null ? new JSONArray() : cart.optJSONArray("rows");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        ex = exchange;
        try {
            lang = "ar".equalsIgnoreCase(ex.getRequestHeaders().getFirst("X-Localization")) ? "ar" : "en";
            req = new JSONObject();
            files.clear();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) req.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            else if (body.length > 0 && !ex.getRequestMethod().equals("GET")) {
                JSONObject json = new JSONObject(new String(body, UTF_8));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) { String k = it.next(); req.put(k, json.get(k)); }
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) send(200, null, image(path.substring(8)));
            else if (path.equals("/payment")) send(200, "text/html; charset=utf-8", payment().getBytes(UTF_8));
            else reply(200, api(path.startsWith("/api/") ? path.substring(5) : ""));
        } catch (Fail f) {
            reply(f.code, f.data);
        } catch (Exception e) {
            reply(e instanceof JSONException ? 400 : 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Object api(String name) throws Exception {
        switch (name) {
            case "getAreas": {
                JSONArray out = new JSONArray();
                for (JSONObject state : children(p("countryId"))) for (JSONObject area : children(state.getString("id"))) out.put(placeView(area));
                return out;
            }
            case "getCSA": {
                JSONArray out = new JSONArray();
                for (JSONObject o : children(p("parent_id"))) out.put(placeView(o));
                return new JSONArray().put(out);
            }
            case "getCategories": return obj("categories", categories(p("parent_id").isEmpty() ? "0" : p("parent_id")));
            case "getHome": return home();
            case "getSectionsProducts": {
                JSONObject s = find("sections", "id", p("secid"));
                List<JSONObject> list = new ArrayList<>();
                if (s != null) for (String id : strings(s.getJSONArray("product_ids"))) list.add(product(id));
                return listing(p("secid").isEmpty() ? rows("products") : list);
            }
            case "getProducts": return listing(inCategory(p("catid")));
            case "getOffers": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject pr : inCategory(p("catid"))) if (num(pr.getString("old_price")) > num(pr.getString("retail_price"))) list.add(pr);
                return listing(list);
            }
            case "searchResults": return listing(search());
            case "QuickSearchResults": {
                JSONArray out = new JSONArray();
                for (JSONObject pr : search()) out.put(obj("id", pr.getString("id"), "title", t(pr, "title"), "image", pr.getString("image"),
                        "retail_price", pr.getString("retail_price"), "old_price", pr.getString("old_price")));
                return out;
            }
            case "getProductDetails": return details(product(p("product_id")));
            case "saveWishItem": {
                String uid = user(true).getString("id"), pid = product(p("product_id")).getString("id");
                boolean saved = false;
                for (JSONObject w : where("wishlist", "user_id", uid)) saved |= w.getString("product_id").equals(pid);
                if (!saved) db.getJSONArray("wishlist").put(obj("user_id", uid, "product_id", pid));
                return "Product added to wishlist";
            }
            case "addtocart": return addToCart();
            case "getTempOrders": {
                JSONObject cart = cart();
                JSONArray rows = cart.getJSONArray("rows"), out = new JSONArray();
                for (JSONObject r : list(rows)) {
                    JSONObject pr = product(r.getString("product_id"));
                    out.put(obj("id", r.getString("id"), "product_id", pr.getString("id"), "title", t(pr, "title"), "imageUrl", pr.getString("image"),
                            "attribute_txt", attributes(r, false), "unitprice", r.getString("unitprice"), "color_id", or0(r.getString("color_id")),
                            "size_id", or0(r.getString("size_id")), "quantity", r.getString("quantity"), "available_quantity", pr.getString("stock"),
                            "subtotal", money(sum(new JSONArray().put(r)))));
                }
                double total = sum(rows), fee = rows.length() == 0 ? 0 : fee(place(p("area_id")));
                // a free-delivery coupon is not taken off here: the cart screen takes off delivery_charges itself (coupon_free)
                double discount = discount(coupon(cart.getString("coupon")), total);
                return obj("temoOrders", out, "total", money(total), "coupon_discount", money(discount),
                        "delivery_charges", money(fee), "grandtotal", money(total + fee - discount));
            }
            case "addremovequantity": {
                JSONObject cart = cart(), row = findIn(cart.getJSONArray("rows"), "id", p("tempid"));
                if (row == null) throw fail(404, "Cart item not found");
                int qty = integer("quantity"), stock = product(row.getString("product_id")).getInt("stock");
                if (qty < 1) throw fail(422, "Quantity must be at least 1");
                if (qty > stock) throw fail(422, "Only " + stock + " left in stock");
                row.put("quantity", String.valueOf(qty));
                return cartReply(cart, "Cart updated");
            }
            case "apply_coupon_to_cart": {
                if (p("coupon_code").isEmpty()) throw fail(422, "Please enter a coupon code");
                JSONObject c = coupon(p("coupon_code")), cart = cart();
                if (c == null) throw fail(404, "Invalid coupon code");
                cart.put("coupon", c.getString("code"));
                return obj("coupon_free", c.optString("free", "0"), "coupon_code", c.getString("code"),
                        "coupon_discount", money(discount(c, sum(cart.getJSONArray("rows")))), "coupon_discount_text", t(c, "text"));
            }
            case "removeTempOrder": {
                JSONObject cart = cart();
                JSONArray rows = cart.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("id").equals(p("id"))) {
                    rows.remove(i);
                    if (rows.length() == 0) cart.put("coupon", "");
                    return "Item removed from cart";
                }
                throw fail(404, "Cart item not found");
            }
            case "placeOrder": return placeOrder();
            case "loginAccount": {
                if (p("login_username").isEmpty() || p("login_password").isEmpty()) throw fail(422, "Please enter your username and password");
                JSONObject u = null;
                for (JSONObject x : rows("users"))
                    if (x.getString("email").equalsIgnoreCase(p("login_username")) || x.getString("username").equals(p("login_username"))) u = x;
                if (u == null || !u.getString("password").equals(p("login_password"))) throw fail(422, "Invalid username or password");
                String token = UUID.randomUUID().toString().replace("-", "");
                u.put("api_token", token).put("device_type", p("device_type")).put("device_token", p("device_token"));
                tokens.put(token, u.getString("id"));
                return userView(u);
            }
            case "createAccount": {
                for (String k : new String[]{"name", "email", "mobile", "username", "password"})
                    if (p(k).isEmpty()) throw fail(422, "The " + k + " field is required.");
                JSONObject taken = new JSONObject();
                for (String k : new String[]{"email", "mobile", "username"}) for (JSONObject x : rows("users"))
                    if (x.getString(k).equalsIgnoreCase(p(k))) taken.put(k, new JSONArray().put("The " + k + " has already been taken."));
                if (taken.length() > 0) throw new Fail(422, taken);
                String id = nextId("users"), token = UUID.randomUUID().toString().replace("-", "");
                JSONObject u = obj("id", id, "name", p("name"), "email", p("email"), "mobile", p("mobile"), "gender", "", "dob", "", "image", "",
                        "username", p("username"), "is_active", "1", "is_newsletter_active", "0", "api_token", token, "created_at", now(), "password", p("password"));
                db.getJSONArray("users").put(u);
                tokens.put(token, id);
                notify(id, "Welcome to Suma Fruits", "مرحباً بك في سوما فروتس", "Your account is ready. Happy shopping!", "حسابك جاهز. تسوقاً ممتعاً!");
                return userView(u);
            }
            case "forgotPassword": {
                if (p("email").isEmpty()) throw fail(422, "Please enter your email");
                JSONObject u = null;
                for (JSONObject x : rows("users")) if (x.getString("email").equalsIgnoreCase(p("email"))) u = x;
                if (u == null) throw fail(404, "We can't find a user with that email address.");
                // Only a password_resets row is stored here. The answer says a reset link has been
                // sent, but this stub sends no mail.
                db.getJSONArray("password_resets").put(obj("email", u.getString("email"), "token", UUID.randomUUID().toString(), "created_at", now()));
                return "A password reset link has been sent to " + u.getString("email");
            }
            case "changePassword": {
                JSONObject u = user(true);
                if (!u.getString("password").equals(p("old_password"))) throw fail(422, "Your current password is incorrect");
                if (p("new_password").isEmpty()) throw fail(422, "Please enter a new password");
                u.put("password", p("new_password"));
                return "Your password has been changed";
            }
            case "editProfile": {
                JSONObject u = user(true);
                for (JSONObject x : rows("users"))
                    if (x != u && x.getString("email").equalsIgnoreCase(p("email"))) throw fail(422, "The email has already been taken.");
                for (String k : new String[]{"name", "email", "mobile", "username", "gender", "dob", "is_newsletter_active"})
                    if (!p(k).isEmpty() && !p(k).equals("null")) u.put(k, p(k));
                byte[] photo = files.get("image");
                if (photo != null && photo.length > 0) {
                    String file = "avatar-" + u.getString("id") + "-" + (++seq) + ".jpg";
                    images.put(file, photo);
                    u.put("image", "https://shop.example/images/" + file);
                }
                return userView(u);
            }
            case "userOrders": {
                JSONArray out = new JSONArray();
                List<JSONObject> orders = where("orders", "user_id", user(true).getString("id"));
                for (int i = Math.max(0, integer("offset")); i < Math.min(orders.size(), Math.max(0, integer("offset")) + PAGE); i++) out.put(orderSummary(orders.get(i)));
                return out;
            }
            case "orderDetails": {
                JSONObject o = find("orders", "order_id", p("order_id"));
                if (o == null) throw fail(404, "Order not found");
                JSONArray items = new JSONArray();
                for (JSONObject r : list(o.getJSONArray("items"))) items.put(obj("title", t(product(r.getString("product_id")), "title"),
                        "attribute_txt", attributes(r, true), "quantity", r.getString("quantity"), "unitprice", money(num(r.getString("unitprice"))),
                        "subtotal", money(sum(new JSONArray().put(r)))));
                String[] label = lang.equals("ar") ? new String[]{"قطعة", "شارع", "جادة", "منزل", "الدور"} : new String[]{"Block", "Street", "Avenue", "House", "Floor"};
                List<String> address = new ArrayList<>();
                for (String k : new String[]{"area_id", "state_id", "country_id"}) if (place(o.getString(k)) != null) address.add(t(place(o.getString(k)), "name"));
                String[] keys = {"block", "street", "avenue", "house", "floor"};
                for (int i = 0; i < keys.length; i++) if (!o.getString(keys[i]).isEmpty()) address.add(label[i] + " " + o.getString(keys[i]));
                if (!o.getString("landmark").isEmpty()) address.add(o.getString("landmark"));
                double total = sum(o.getJSONArray("items"));
                return orderSummary(o).put("email", o.getString("email")).put("address", String.join(", ", address)).put("items", items)
                        .put("total", money(total)).put("delivery_charges", o.getString("delivery_charges")).put("coupon_discount", o.getString("coupon_discount"))
                        .put("grandtotal", money(grandTotal(o)));
            }
            case "userAddress": {
                JSONArray out = new JSONArray();
                for (JSONObject a : where("addresses", "user_id", user(true).getString("id"))) out.put(addressView(a));
                return out;
            }
            case "addAddress": {
                String uid = user(true).getString("id");
                if (p("title").isEmpty() || place(p("country_id")) == null) throw fail(422, "Please enter a title and choose a country");
                if (p("is_default").equals("1")) for (JSONObject a : where("addresses", "user_id", uid)) a.put("is_default", "0");
                JSONObject a = obj("id", nextId("addresses"), "user_id", uid, "is_default", p("is_default").equals("1") ? "1" : "0");
                for (String k : "title country_id state_id area_id block street avenue house floor landmark latitude longitude".split(" ")) a.put(k, p(k));
                db.getJSONArray("addresses").put(a);
                return addressView(a);
            }
            case "userPayments": {
                JSONArray out = new JSONArray();
                for (JSONObject x : where("payments", "user_id", user(true).getString("id"))) out.put(obj("trackid", x.getString("trackid"),
                        "payment_id", x.getString("payment_id"), "presult", x.getString("presult"), "amount", x.getString("amount"), "created_at", x.getString("created_at")));
                return out;
            }
            case "userWishList": {
                JSONArray out = new JSONArray();
                for (JSONObject w : where("wishlist", "user_id", user(true).getString("id"))) {
                    JSONObject pr = product(w.getString("product_id"));
                    out.put(obj("id", pr.getString("id"), "title", t(pr, "title"), "image", pr.getString("image"),
                            "retail_price", pr.getString("retail_price"), "old_price", pr.getString("old_price")));
                }
                return out;
            }
            case "userReviews": {
                JSONArray out = new JSONArray();
                for (JSONObject r : where("reviews", "user_id", user(true).getString("id"))) out.put(obj("id", r.getString("id"),
                        "product_id", r.getString("product_id"), "product_title", t(product(r.getString("product_id")), "title"),
                        "ratings", r.getString("ratings"), "message", r.getString("message"), "created_at", r.getString("created_at")));
                return out;
            }
            case "userNotifications": {
                JSONArray out = new JSONArray();
                for (JSONObject n : where("notifications", "user_id", user(true).getString("id")))
                    out.put(obj("id", n.getString("id"), "title", t(n, "title"), "message", t(n, "message"), "created_at", n.getString("created_at")));
                return out;
            }
            case "postInquiry": {
                String pid = product(p("product_id")).getString("id");
                if (p("inquiry_name").isEmpty() || p("inquiry_email").isEmpty() || p("inquiry_message").isEmpty())
                    throw fail(422, "Please enter your name, email and message");
                db.getJSONArray("inquiries").put(obj("id", nextId("inquiries"), "product_id", pid, "name", p("inquiry_name"),
                        "email", p("inquiry_email"), "message", p("inquiry_message"), "created_at", now()));
                return "Thank you, your inquiry has been sent";
            }
            case "saveReview": {
                JSONObject u = user(false), pr = product(p("product_id"));
                double rating = num(p("ratings"));
                if (p("name").isEmpty() || p("message").isEmpty()) throw fail(422, "Please enter your name and a message");
                if (rating < 1 || rating > 5) throw fail(422, "Please give a rating from 1 to 5");
                JSONObject r = obj("id", nextId("reviews"), "product_id", pr.getString("id"), "user_id", u == null ? "" : u.getString("id"),
                        "name", p("name"), "email", u == null ? "" : u.getString("email"), "message", p("message"), "ratings", plain(rating),
                        "created_at", LocalDateTime.now().withNano(0).toString());
                db.getJSONArray("reviews").put(r);
                return review(r);
            }
            case "getPage": {
                JSONObject page = find("pages", "slug", p("slug"));
                if (page == null) throw fail(404, "Page not found");
                return obj("title", t(page, "title"), "content", t(page, "content"));
            }
            default: throw fail(404, "Not found");
        }
    }

    private JSONObject home() throws Exception {
        JSONObject h = db.getJSONObject("home");
        JSONArray sections = new JSONArray(), times = new JSONArray();
        for (JSONObject s : rows("sections")) {
            JSONArray items = new JSONArray();
            for (String id : strings(s.getJSONArray("product_ids"))) items.put(item(product(id), "countdown_datetime"));
            sections.put(obj("id", s.getString("id"), "title", t(s, "title"), "items", items));
        }
        for (JSONObject d : list(h.getJSONArray("delivery_times"))) times.put(obj("id", d.getString("id"), "title", t(d, "title")));
        return obj("slideshow", db.getJSONArray("slideshow"), "offertext", t(h, "offertext"), "banner", db.getJSONArray("banner"), "sections", sections,
                "otheroptions", obj("android_old_version", h.getString("android_old_version"), "android_new_version", h.getString("android_new_version"),
                        "delivery_times", times, "checkout_note", t(h, "checkout_note")));
    }

    private JSONArray categories(String parent) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("categories")) if (c.getString("parent_id").equals(parent))
            out.put(obj("id", c.getString("id"), "title", t(c, "title"), "image", c.getString("image"), "subcats", categories(c.getString("id"))));
        return out;
    }

    /** Products of a category and its subcategories; all of them without a category. */
    private List<JSONObject> inCategory(String catid) throws Exception {
        Set<String> ids = new HashSet<>(Collections.singleton(catid));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject c : rows("categories")) if (ids.contains(c.getString("parent_id"))) grew |= ids.add(c.getString("id"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pr : rows("products")) if (catid.isEmpty() || ids.contains(pr.getString("category_id"))) out.add(pr);
        return out;
    }

    private List<JSONObject> search() throws Exception {
        String sq = p("sq").toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pr : rows("products"))
            if ((pr.getString("title_en") + "\n" + pr.getString("title_ar")).toLowerCase(Locale.ROOT).contains(sq)) out.add(pr);
        return out;
    }

    /** One page of a listing: facets from the whole list, then filter, sort and page. */
    private JSONObject listing(List<JSONObject> all) throws Exception {
        JSONArray cats = new JSONArray(), colors = new JSONArray(), sizes = new JSONArray(), page = new JSONArray();
        JSONObject tags = new JSONObject();
        Set<String> seen = new HashSet<>();
        List<JSONObject> list = new ArrayList<>();
        String[] range = p("rangeprice").split("-");
        double min = all.isEmpty() ? 0 : Double.MAX_VALUE, max = 0;
        for (JSONObject pr : all) {
            double price = num(pr.getString("retail_price"));
            min = Math.min(min, price);
            max = Math.max(max, price);
            JSONObject cat = find("categories", "id", pr.getString("category_id"));
            if (seen.add("c" + cat.getString("id")))
                cats.put(obj("id", cat.getString("id"), "name_en", cat.getString("title_en"), "name_ar", cat.getString("title_ar")));
            for (String id : optionIds(pr, "colors")) if (seen.add("k" + id)) {
                JSONObject col = find("colors", "color_id", id);
                colors.put(obj("id", id, "color_name_en", col.getString("name_en"), "color_name_ar", col.getString("name_ar"), "color_code", col.getString("code"), "colorImage", ""));
            }
            for (String id : optionIds(pr, "sizes")) if (seen.add("s" + id))
                sizes.put(obj("id", id, "pid", pr.getString("id"), "size_id", id, "product_id", pr.getString("id"), "is_active", "1",
                        "title_en", find("sizes", "size_id", id).getString("title_en"), "category_id", pr.getString("category_id")));
            for (String tag : strings(pr.optJSONArray("tags"))) tags.put(tag.toLowerCase(Locale.ROOT), tag);
            if ((p("filter_by_color").isEmpty() || optionIds(pr, "colors").contains(p("filter_by_color")))
                    && (p("filter_by_size").isEmpty() || optionIds(pr, "sizes").contains(p("filter_by_size")))
                    && (range.length != 2 || price >= num(range[0]) && price <= num(range[1]))) list.add(pr);
        }
        switch (p("product_sort_by")) {
            case "price_asc": list.sort(Comparator.comparingDouble(o -> num(o.optString("retail_price")))); break;
            case "price_desc": list.sort(Comparator.comparingDouble((JSONObject o) -> num(o.optString("retail_price"))).reversed()); break;
            case "name_asc": list.sort(Comparator.comparing(o -> t(o, "title"))); break;
            case "newest": list.sort(Comparator.comparing((JSONObject o) -> o.optString("created_at")).reversed()); break;
        }
        int offset = Math.max(0, integer("offset"));
        for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) page.put(item(list.get(i), "countdown_date"));
        return obj("productLists", page, "productCategoriesLists", cats, "prodColors", colors, "prodSizes", sizes, "cattags", tags,
                "retailPriceRanges", plain(min) + "-" + plain(max), "totalItems", String.valueOf(list.size()));
    }

    /** The size ids ("sizes") or colour ids ("colors") of a product's options. */
    private List<String> optionIds(JSONObject pr, String key) {
        List<String> ids = new ArrayList<>();
        JSONArray opts = pr.optJSONArray("options");
        for (int i = 0; opts != null && i < opts.length(); i++) {
            JSONArray a = opts.optJSONObject(i).optJSONArray(key);
            for (int j = 0; a != null && j < a.length(); j++) ids.add(a.optJSONObject(j).optString(key.equals("sizes") ? "size_id" : "color_id"));
        }
        return ids;
    }

    /** A product in a listing or a home section (countdown under the key each one reads). */
    private JSONObject item(JSONObject pr, String countdownKey) throws Exception {
        String id = pr.getString("id");
        JSONArray gallery = pr.optJSONArray("gallery");
        JSONObject o = obj("id", id, "title", t(pr, "title"), "is_attribute", pr.has("options") ? "1" : "0", "is_stock", pr.getString("stock"),
                "caption_title", t(pr, "caption"), "caption_color", pr.optString("caption_color"), "sku_no", "SKU-" + id, "quantity", pr.getString("stock"),
                "item_code", "SF" + id, "retail_price", pr.getString("retail_price"), "old_price", pr.getString("old_price"), "image", pr.getString("image"),
                "rolloverImage", gallery != null && gallery.length() > 1 ? gallery.getString(1) : pr.getString("image"), "is_wish_item", "0");
        if (pr.has("countdown")) o.put(countdownKey, pr.getString("countdown"));
        return o;
    }

    private JSONObject details(JSONObject pr) throws Exception {
        String id = pr.getString("id");
        JSONArray gallery = new JSONArray(), options = new JSONArray(), reviews = new JSONArray(), related = new JSONArray();
        for (String url : strings(pr.optJSONArray("gallery"))) gallery.put(obj("large", url, "small", url));
        for (JSONObject o : list(pr.optJSONArray("options"))) options.put(option(id, o));
        double ratings = 0;
        List<JSONObject> rs = where("reviews", "product_id", id);
        for (JSONObject r : rs) { ratings += num(r.getString("ratings")) / rs.size(); reviews.put(review(r)); }
        for (String rid : strings(pr.optJSONArray("related"))) {
            JSONObject r = product(rid);
            related.put(obj("id", r.getString("id"), "title", t(r, "title"), "imageUrl_large", r.getString("image"), "imageUrl_small", r.getString("image"),
                    "caption_name", t(r, "caption"), "caption_color", r.optString("caption_color"), "retail_price", r.getString("retail_price"),
                    "old_price", r.getString("old_price"), "is_attribute", r.has("options") ? "1" : "0", "is_stock", r.getString("stock")));
        }
        JSONObject d = obj("id", id, "item_code", "SF" + id, "sku_no", "SKU-" + id, "title", t(pr, "title"), "details", t(pr, "details"),
                "imageUrl_large", pr.getString("image"), "imageUrl_small", pr.getString("image"), "youtube_id", pr.optString("youtube_id"),
                "caption_name", t(pr, "caption"), "caption_color", pr.optString("caption_color"), "quantity", pr.getString("stock"),
                "retail_price", pr.getString("retail_price"), "old_price", pr.getString("old_price"),
                "ratings", String.format(Locale.US, "%.1f", ratings), "gallery", gallery, "options", options, "reviews", reviews);
        if (pr.has("countdown")) d.put("countDown_date", pr.getString("countdown"));
        return obj("productDetails", d, "related", related);
    }

    private JSONObject option(String pid, JSONObject po) throws Exception {
        JSONObject def = find("options", "option_id", po.getString("option_id"));
        String type = def.getString("type");
        JSONArray sizes = new JSONArray(), colors = new JSONArray(), others = new JSONArray();
        for (JSONObject s : list(po.optJSONArray("sizes"))) {
            JSONArray sc = new JSONArray();
            for (String cid : strings(s.optJSONArray("colors"))) sc.put(color(obj("color_id", cid)));
            sizes.put(obj("id", s.getString("size_id"), "size_id", s.getString("size_id"), "size_name", t(find("sizes", "size_id", s.getString("size_id")), "title"),
                    "retail_price", s.optString("retail_price", "0"), "old_price", s.optString("old_price", "0"), "colors", sc));
        }
        for (JSONObject c : list(po.optJSONArray("colors"))) colors.put(color(c));
        for (JSONObject c : list(def.optJSONArray("children")))
            others.put(obj("id", c.getString("id"), "option_value_name_en", c.getString("name_en"), "option_value_name_ar", c.getString("name_ar"),
                    "option_value_id", c.getString("id"), "weight", "0", "sku_no", "", "quantity", "100", "retail_price", c.getString("retail_price"),
                    "is_price_add", "1", "is_deduct", "0", "custom_option_id", def.getString("option_id")));
        JSONObject child = type.equals("size") ? obj("sizes", sizes) : type.equals("color") ? obj("colors", colors)
                : type.equals("size_color") ? obj("sizes_colors", obj("sizes", sizes, "colors", colors)) : obj("others", others);
        return obj("product_id", pid, "option_id", def.getString("option_id"), "option_name", t(def, "name"), "option_type", type,
                "is_required", po.getString("is_required"), "child_options", child);
    }

    private JSONObject color(JSONObject c) throws Exception {
        JSONObject col = find("colors", "color_id", c.getString("color_id"));
        return obj("id", col.getString("color_id"), "color_id", col.getString("color_id"), "color_name", t(col, "name"), "color_code", col.getString("code"),
                "color_image", "", "retail_price", c.optString("retail_price", "0"), "old_price", c.optString("old_price", "0"));
    }

    private JSONObject review(JSONObject r) throws Exception {
        return obj("id", r.getString("id"), "name", r.getString("name"), "email", r.getString("email"), "message", r.getString("message"),
                "ratings", r.getString("ratings"), "created_at", r.getString("created_at"));
    }

    private JSONObject addToCart() throws Exception {
        JSONObject pr = product(p("product_id"));
        String size = p("size_attribute"), color = p("color_attribute");
        if (!size.isEmpty() && !optionIds(pr, "sizes").contains(size) || !color.isEmpty() && !optionIds(pr, "colors").contains(color))
            throw fail(422, "Unknown size or colour");
        TreeMap<String, JSONArray> chosen = new TreeMap<>(); // option id -> chosen child ids, in a fixed order
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.matches("(option|checkbox|select)-.*")) continue;
            JSONObject def = find("options", "option_id", k.substring(k.lastIndexOf('-') + 1));
            Object v = req.get(k);
            TreeSet<String> ids = new TreeSet<>();
            for (String id : v instanceof JSONArray ? strings((JSONArray) v) : List.of(String.valueOf(v))) {
                if (def == null || findIn(def.optJSONArray("children"), "id", id) == null) throw fail(422, "Unknown option " + k);
                ids.add(id);
            }
            if (!ids.isEmpty()) chosen.put(def.getString("option_id"), new JSONArray(ids));
        }
        JSONObject opts = new JSONObject();
        for (Map.Entry<String, JSONArray> e : chosen.entrySet()) opts.put(e.getKey(), e.getValue());
        JSONObject cart = cart(), row = null;
        for (JSONObject r : list(cart.getJSONArray("rows")))
            if (r.getString("product_id").equals(pr.getString("id")) && r.getString("size_id").equals(size) && r.getString("color_id").equals(color)
                    && r.getJSONObject("opts").toString().equals(opts.toString())) row = r;
        int qty = integer("quantity"), total = qty + (row == null ? 0 : row.getInt("quantity")), stock = pr.getInt("stock");
        if (qty < 1) throw fail(422, "Quantity must be at least 1");
        if (stock == 0) throw fail(422, "This product is out of stock");
        if (total > stock) throw fail(422, "Only " + stock + " left in stock");
        double price = num(p("price")) > 0 ? num(p("price")) : num(pr.getString("retail_price")) > 0 ? num(pr.getString("retail_price")) : num(pr.getString("old_price"));
        if (row == null) cart.getJSONArray("rows").put(row = obj("id", String.valueOf(++seq), "product_id", pr.getString("id"), "size_id", size, "color_id", color, "opts", opts));
        row.put("quantity", String.valueOf(total)).put("unitprice", money(price));
        return cartReply(cart, "Item has been added to cart");
    }

    /** A cart row's or order item's choices: the object the cart reads, or one line of text. */
    private Object attributes(JSONObject r, boolean text) throws Exception {
        JSONObject o = new JSONObject();
        List<String> line = new ArrayList<>();
        if (!r.getString("size_id").isEmpty()) {
            o.put("size_name", t(find("sizes", "size_id", r.getString("size_id")), "title"));
            line.add(t(find("options", "option_id", "1"), "name") + ": " + o.getString("size_name"));
        }
        if (!r.getString("color_id").isEmpty()) {
            o.put("color_name", t(find("colors", "color_id", r.getString("color_id")), "name"));
            line.add(t(find("options", "option_id", "2"), "name") + ": " + o.getString("color_name"));
        }
        JSONObject opts = r.getJSONObject("opts");
        JSONArray options = new JSONArray();
        for (Iterator<String> it = opts.keys(); it.hasNext(); ) {
            JSONObject def = find("options", "option_id", it.next());
            List<String> names = new ArrayList<>();
            for (String id : strings(opts.getJSONArray(def.getString("option_id")))) names.add(t(findIn(def.getJSONArray("children"), "id", id), "name"));
            options.put(obj("custom_option_name", t(def, "name"), "child_options", new JSONArray(names)));
            line.add(t(def, "name") + ": " + String.join(", ", names));
        }
        if (options.length() > 0) o.put("options", options);
        return text ? String.join(", ", line) : o.length() == 0 ? "" : o;
    }

    private JSONObject cartReply(JSONObject cart, String message) throws Exception {
        JSONArray rows = cart.getJSONArray("rows");
        return obj("total_amount", money(sum(rows)), "items_in_cart", String.valueOf(rows.length()), "cart_text", "Items in cart", "message", message);
    }

    private JSONObject placeOrder() throws Exception {
        JSONObject user = user(false), cart = cart();
        JSONArray rows = cart.getJSONArray("rows");
        if (rows.length() == 0) throw fail(422, "Your cart is empty");
        if (p("name").isEmpty() || p("mobile").isEmpty()) throw fail(422, "Please enter your name and mobile");
        if (!p("pay_mode").matches("cod|online")) throw fail(422, "Please choose a payment method");
        JSONObject c = coupon(p("coupon_code").isEmpty() ? cart.getString("coupon") : p("coupon_code"));
        double fee = fee(place(p("area"))), total = sum(rows);
        String n = nextId("orders"), orderId = "SF-" + (1000 + Integer.parseInt(n));
        JSONObject order = obj("id", n, "order_id", orderId, "user_id", user == null ? "" : user.getString("id"), "order_status", "Pending",
                "pay_mode", p("pay_mode"), "is_paid", "0", "created_at", now(), "delivery_charges", money(fee),
                "coupon_discount", money(c != null && c.has("free") ? fee : discount(c, total)), "items", rows);
        for (String k : new String[]{"country", "state", "area"}) order.put(k + "_id", place(p(k)) == null ? "" : place(p(k)).getString("id"));
        for (String k : "name email mobile block street avenue house floor landmark latitude longitude delivery_date delivery_time".split(" ")) order.put(k, p(k));
        db.getJSONArray("orders").put(order);
        db.getJSONObject("carts").remove(p("temp_uniqueid"));
        if (user != null) notify(user.getString("id"), "Order " + orderId + " received", "تم استلام الطلب " + orderId,
                "Your order is being prepared.", "طلبك قيد التجهيز.");
        return obj("order_id", orderId, "payurl", p("pay_mode").equals("cod") ? "" : "https://fruitshop.example/payment?order_id=" + orderId);
    }

    /** The stand-in payment gateway's page: the payment is never captured. */
    private String payment() throws Exception {
        JSONObject o = find("orders", "order_id", p("order_id"));
        if (o == null) throw fail(404, "Order not found");
        String n = nextId("payments"), trackid = "TRK-" + (100000 + Integer.parseInt(n)), amount = money(grandTotal(o));
        db.getJSONArray("payments").put(obj("id", n, "user_id", o.getString("user_id"), "order_id", o.getString("order_id"), "trackid", trackid,
                "payment_id", "PAY-" + (500000 + Integer.parseInt(n)), "presult", "NOT CAPTURED", "amount", amount, "created_at", now()));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment</title></head><body><h2>Payment gateway (stand-in)</h2><p>Order "
                + o.getString("order_id") + ": " + amount + " KD</p><p>Result: NOT CAPTURED</p><p>Track id: " + trackid + "</p></body></html>";
    }

    private JSONObject orderSummary(JSONObject o) throws Exception {
        return obj("id", o.getString("id"), "order_id", o.getString("order_id"), "name", o.getString("name"), "mobile", o.getString("mobile"),
                "order_status", o.getString("order_status"), "total_amount", money(grandTotal(o)), "is_paid", o.getString("is_paid"),
                "pay_mode", o.getString("pay_mode"), "created_at", o.getString("created_at"));
    }

    private double grandTotal(JSONObject o) throws Exception {
        return sum(o.getJSONArray("items")) + num(o.getString("delivery_charges")) - num(o.getString("coupon_discount"));
    }

    private JSONObject addressView(JSONObject a) throws Exception {
        JSONObject o = obj("country_name", name(a.getString("country_id")), "state_name", name(a.getString("state_id")), "area_name", name(a.getString("area_id")));
        for (String k : "id country_id state_id area_id block street avenue house floor title is_default landmark latitude longitude".split(" ")) o.put(k, a.getString(k));
        return o;
    }

    private JSONObject userView(JSONObject u) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : "id name email mobile gender dob image username is_active is_newsletter_active api_token created_at".split(" ")) o.put(k, u.getString(k));
        return o;
    }

    private void notify(String uid, String titleEn, String titleAr, String messageEn, String messageAr) throws Exception {
        db.getJSONArray("notifications").put(obj("id", nextId("notifications"), "user_id", uid, "title_en", titleEn, "title_ar", titleAr,
                "message_en", messageEn, "message_ar", messageAr, "created_at", now()));
    }

    /** The user of the Bearer token; without a valid one a 401 when required, else null. */
    private JSONObject user(boolean required) throws Exception {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String id = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        JSONObject u = id == null ? null : find("users", "id", id);
        if (u == null && required) throw new Fail(401, "Invalid API token");
        return u;
    }

    private JSONObject cart() throws Exception {
        if (p("temp_uniqueid").isEmpty()) throw fail(422, "temp_uniqueid is required");
        JSONObject carts = db.getJSONObject("carts"), cart = carts.optJSONObject(p("temp_uniqueid"));
        if (cart == null) carts.put(p("temp_uniqueid"), cart = obj("rows", new JSONArray(), "coupon", ""));
        return cart;
    }

    private JSONObject coupon(String code) {
        for (JSONObject c : rows("coupons")) if (c.optString("code").equalsIgnoreCase(code)) return c;
        return null;
    }

    private static double discount(JSONObject coupon, double total) {
        return coupon == null ? 0 : Math.round(total * num(coupon.optString("percent")) * 10) / 1000.0;
    }

    private static double sum(JSONArray rows) throws JSONException {
        double sum = 0;
        for (int i = 0; i < rows.length(); i++) sum += rows.getJSONObject(i).getInt("quantity") * num(rows.getJSONObject(i).getString("unitprice"));
        return sum;
    }

    private JSONObject placeView(JSONObject o) throws Exception {
        return obj("id", o.getString("id"), "name_en", o.getString("name_en"), "name_ar", o.getString("name_ar"), "image", "", "is_active", "1",
                "display_order", o.getString("display_order"), "is_state", o.optString("is_state", "0"), "parent_id", o.getString("parent_id"),
                "delivery_fee", o.optString("delivery_fee", "0"), "created_at", "2024-01-01 00:00:00", "updated_at", "2024-01-01 00:00:00");
    }

    /** A country, state or area by id or by name; null if none. */
    private JSONObject place(String idOrName) {
        for (JSONObject o : rows("places"))
            if (o.optString("id").equals(idOrName) || o.optString("name_en").equalsIgnoreCase(idOrName) || o.optString("name_ar").equals(idOrName)) return o;
        return null;
    }

    private String name(String placeId) {
        JSONObject o = place(placeId);
        return o == null ? "" : t(o, "name");
    }

    private static double fee(JSONObject place) {
        return place == null ? 0 : num(place.optString("delivery_fee"));
    }

    private List<JSONObject> children(String parentId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows("places")) if (o.optString("parent_id").equals(parentId)) out.add(o);
        return out;
    }

    private JSONObject product(String id) {
        JSONObject pr = find("products", "id", id);
        if (pr == null) throw fail(404, "Product not found");
        return pr;
    }

    /** Rows of a table whose key has that value, the newest (last stored) first. */
    private List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows(table)) if (o.optString(key).equals(value)) out.add(0, o);
        return out;
    }

    private String nextId(String table) {
        int max = 0;
        for (JSONObject o : rows(table)) max = Math.max(max, o.optInt("id"));
        return String.valueOf(max + 1);
    }

    private JSONObject find(String table, String key, String value) {
        return findIn(db.optJSONArray(table), key, value);
    }

    private static JSONObject findIn(JSONArray a, String key, String value) {
        for (JSONObject o : list(a)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private List<JSONObject> rows(String table) {
        return list(db.optJSONArray(table));
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    /** A localised text: key_ar or key_en by X-Localization. */
    private String t(JSONObject o, String key) {
        return o.optString(key + "_" + lang, o.optString(key + "_en"));
    }

    /** A request parameter as text, "" if absent. */
    private String p(String key) {
        return req.optString(key).trim();
    }

    private int integer(String key) {
        try {
            return p(key).isEmpty() ? 0 : Integer.parseInt(p(key));
        } catch (NumberFormatException e) {
            throw fail(422, "Invalid " + key);
        }
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    private static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String or0(String s) {
        return s.isEmpty() ? "0" : s;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private void multipart(byte[] body, String boundary) throws JSONException {
        Pattern field = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = field.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename=")) files.put(m.group(1), value.getBytes(ISO_8859_1));
            else req.put(m.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private byte[] image(String name) throws IOException {
        byte[] bytes = images.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, bytes = out.toByteArray());
        }
        return bytes;
    }

    private void reply(int code, Object data) throws IOException {
        try {
            send(code, "application/json; charset=utf-8", new JSONObject().put("data", data).toString().getBytes(UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void send(int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type != null ? type : body[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static Fail fail(int code, String reason) {
        return new Fail(code, reason);
    }

    /** An answer with a 4xx status and {"data": reason}. */
    static class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, Object data) {
            super(null, null, false, false);
            this.code = code;
            this.data = data;
        }
    }
}
