/*
 * Part of the LeanCloud stand-in (no SDK counterpart): the feed's cloud functions and save rules
 * on the in-process store, standing in for the app's server-side code for articles.
 * - getArticleTimelineV2, blockUser, unzanArticle.
 * - Article: a new one gets a unique shortId, a type (1 with pictures, 0 without) and zero counts;
 *   a non-VIP owner may publish DAILY_ARTICLES_NON_VIP a day (error 3310); each "@name" user in
 *   relateUsers gets a Notification.
 * - Comment / Zan / Share: after a save or delete the article's counts, id lists and snapshots are
 *   rebuilt from the stored rows, and the article's owner (and a reply's addressee) gets a
 *   Notification{ownerId, relateUser, message, snapshot, targetObjectId, type, article,
 *   sourceObjectId}.
 */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CloudFeed {
    /** Articles per timeline page. */
    static final int TIMELINE_PAGE = 20;
    /** Articles a non-VIP user may publish per day. */
    static final int DAILY_ARTICLES_NON_VIP = 3;
    /** Characters of the article text kept as a notification's snapshot. */
    static final int SNAPSHOT_CHARS = 40;

    private CloudFeed() {
    }

    static void install(final LocalServer server) {
        server.define("getArticleTimelineV2", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                return timeline(server, CloudSupport.me(currentUser), params.get("timestamp"));
            }
        });
        server.define("blockUser", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                blockUser(server, CloudSupport.me(currentUser), CloudSupport.text(params.get("userId")));
                return null;
            }
        });
        server.define("unzanArticle", new LocalServer.CloudFunction() {
            @Override
            public Object call(Map<String, Object> params, AVUser currentUser) throws AVException {
                unzan(server, CloudSupport.me(currentUser), CloudSupport.text(params.get("articleId")));
                return null;
            }
        });
        server.beforeSave("Article", new LocalServer.Hook() {
            @Override
            public void run(AVObject article, AVUser currentUser) throws AVException {
                if (article.getObjectId() == null) {
                    prepareNewArticle(server, article);
                }
            }
        });
        server.afterSave("Article", new LocalServer.Hook() {
            @Override
            public void run(AVObject article, AVUser currentUser) throws AVException {
                notifyMentions(server, article);
            }
        });
        LocalServer.Hook refreshAndNotify = new LocalServer.Hook() {
            @Override
            public void run(AVObject o, AVUser currentUser) throws AVException {
                String articleId = pointerId(o, "article");
                refreshArticle(server, articleId);
                notifyActivity(server, o, articleId);
            }
        };
        LocalServer.Hook refresh = new LocalServer.Hook() {
            @Override
            public void run(AVObject o, AVUser currentUser) throws AVException {
                refreshArticle(server, pointerId(o, "article"));
            }
        };
        server.afterSave("Comment", refreshAndNotify);
        server.afterSave("Zan", refreshAndNotify);
        server.afterSave("Share", refreshAndNotify);
        server.afterDelete("Comment", refresh);
        server.afterDelete("Zan", refresh);
    }

    private static String pointerId(AVObject o, String key) {
        AVObject p = o.getAVObject(key);
        return p == null ? null : p.getObjectId();
    }

    // ---- timeline ----

    /**
     * My feed page, newest first (older than timestamp ms when given): without authors I block
     * (UserPrefs owner=me, blockUserFlow) or who block me (UserPrefs user=me,
     * blockUserViewMyFlow); with favs (industry codes) only authors whose company type is one of
     * them (no company counts as 5, "综合其它") besides my own articles; with flowOnlyFriends
     * only friends' and my own articles, otherwise only authors of flowCompany and of
     * flowRegion's province / city when those are set.
     */
    static HashMap<String, Object> timeline(LocalServer server, String me, Object timestamp) {
        Map<String, Object> meRow = server.row("_User", me);
        Set<String> hidden = new HashSet<String>();
        for (Map<String, Object> p : CloudSupport.rowsWhere(server, "UserPrefs", "owner", me)) {
            if (Boolean.TRUE.equals(p.get("blockUserFlow"))) {
                hidden.add(CloudSupport.idOf(p.get("user")));
            }
        }
        for (Map<String, Object> p : CloudSupport.rowsWhere(server, "UserPrefs", "user", me)) {
            if (Boolean.TRUE.equals(p.get("blockUserViewMyFlow"))) {
                hidden.add(CloudSupport.idOf(p.get("owner")));
            }
        }
        boolean onlyFriends = meRow != null && Boolean.TRUE.equals(meRow.get("flowOnlyFriends"));
        Set<String> friends = new HashSet<String>();
        friends.add(me);
        for (Map<String, Object> f : CloudSupport.rowsWhere(server, "Friend", "owner", me)) {
            friends.add(CloudSupport.idOf(f.get("theFriend")));
        }
        String flowCompany = meRow == null ? null : CloudSupport.idOf(meRow.get("flowCompany"));
        Object region = meRow == null ? null : meRow.get("flowRegion");
        String province = region instanceof Map ? regionPart(((Map<?, ?>) region).get("province")) : null;
        String city = region instanceof Map ? regionPart(((Map<?, ?>) region).get("city")) : null;
        Set<Integer> favs = new HashSet<Integer>();
        if (meRow != null && meRow.get("favs") instanceof List) {
            for (Object f : (List<?>) meRow.get("favs")) {
                if (f instanceof Number) {
                    favs.add(((Number) f).intValue());
                }
            }
        }
        Date before = timestamp instanceof Number ? new Date(((Number) timestamp).longValue()) : null;

        List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : server.rows("Article")) {
            String owner = CloudSupport.idOf(a.get("owner"));
            Date created = CloudSupport.dateOf(a, "createdAt");
            if (owner == null || hidden.contains(owner) || (before != null && !created.before(before))) {
                continue;
            }
            if (!favs.isEmpty() && !owner.equals(me) && !favs.contains(industry(server, owner))) {
                continue;
            }
            if (onlyFriends) {
                if (!friends.contains(owner)) {
                    continue;
                }
            } else if (flowCompany != null || province != null || city != null) {
                Map<String, Object> ownerRow = server.row("_User", owner);
                if (ownerRow == null
                        || (flowCompany != null && !flowCompany.equals(CloudSupport.idOf(ownerRow.get("company"))))
                        || (province != null && !province.equals(ownerRow.get("province")))
                        || (city != null && !city.equals(ownerRow.get("city")))) {
                    continue;
                }
            }
            picked.add(a);
        }
        Collections.sort(picked, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                return CloudSupport.dateOf(y, "createdAt").compareTo(CloudSupport.dateOf(x, "createdAt"));
            }
        });
        Map<String, String> names = CloudSupport.displayNames(server, me);
        ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        for (Map<String, Object> a : picked.subList(0, Math.min(TIMELINE_PAGE, picked.size()))) {
            results.add(articleMap(server, a, names));
        }
        HashMap<String, Object> out = new HashMap<String, Object>();
        out.put("results", results);
        return out;
    }

    /** The type of the user's company, 5 ("综合其它") when he has none. */
    private static int industry(LocalServer server, String userId) {
        Map<String, Object> user = server.row("_User", userId);
        Map<String, Object> company = user == null ? null : server.row("Company", CloudSupport.idOf(user.get("company")));
        return company == null || !(company.get("type") instanceof Number) ? 5 : ((Number) company.get("type")).intValue();
    }

    /** A region filter value, or null for none ("全国" / "不限" / empty mean no filter). */
    private static String regionPart(Object v) {
        if (!(v instanceof String)) {
            return null;
        }
        String s = (String) v;
        return s.length() == 0 || "全国".equals(s) || "不限".equals(s) ? null : s;
    }

    /** One timeline item, as bean/dt/dDynamicEntity.fromAVObject(HashMap) reads it. */
    @SuppressWarnings("unchecked")
    static HashMap<String, Object> articleMap(LocalServer server, Map<String, Object> a, Map<String, String> names) {
        HashMap<String, Object> m = CloudSupport.rowMap(server, "Article", a);
        m.put("owner", CloudSupport.userMap(server, a.get("owner"), names));
        m.put("zanUserSnapshot", userMaps(server, a.get("zanUserSnapshot"), names));
        m.put("shareUserSnapshot", userMaps(server, a.get("shareUserSnapshot"), names));
        ArrayList<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
        if (a.get("commentSnapshot") instanceof List) {
            for (Object p : (List<Object>) a.get("commentSnapshot")) {
                Map<String, Object> c = server.row("Comment", CloudSupport.idOf(p));
                if (c != null) {
                    HashMap<String, Object> cm = CloudSupport.rowMap(server, "Comment", c);
                    cm.put("article", AVObject.createWithoutData("Article", (String) a.get("objectId")));
                    cm.put("owner", CloudSupport.userMap(server, c.get("owner"), names));
                    cm.put("to", CloudSupport.userMap(server, c.get("to"), names));
                    comments.add(cm);
                }
            }
        }
        m.put("commentSnapshot", comments);
        for (String key : new String[]{"images", "tags", "zanUserIdList", "shareUserIdList", "commentUserIdList"}) {
            if (!(m.get(key) instanceof List)) {
                m.put(key, new ArrayList<Object>());
            }
        }
        if (!(m.get("relateUsers") instanceof Map)) {
            m.put("relateUsers", new HashMap<String, Object>());
        }
        for (String key : new String[]{"type", "commentCount", "shareCount"}) {
            m.put(key, (int) CloudSupport.number(a.get(key)));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<HashMap<String, Object>> userMaps(LocalServer server, Object list, Map<String, String> names) {
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        if (list instanceof List) {
            for (Object p : (List<Object>) list) {
                HashMap<String, Object> u = CloudSupport.userMap(server, p, names);
                if (u != null) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    // ---- blockUser / unzanArticle ----

    /** Upserts UserPrefs{owner=me, user, blockUserFlow=true}. */
    static void blockUser(LocalServer server, String me, String userId) throws AVException {
        if (userId == null) {
            throw new AVException(CloudSupport.REFUSED, "缺少用户");
        }
        AVObject prefs = null;
        for (Map<String, Object> p : CloudSupport.rowsWhere(server, "UserPrefs", "owner", me)) {
            if (userId.equals(CloudSupport.idOf(p.get("user")))) {
                prefs = AVObject.createWithoutData("UserPrefs", (String) p.get("objectId"));
                break;
            }
        }
        if (prefs == null) {
            prefs = new AVObject("UserPrefs");
            prefs.put("owner", AVObject.createWithoutData("_User", me));
            prefs.put("user", AVObject.createWithoutData("_User", userId));
        }
        prefs.put("blockUserFlow", true);
        prefs.save();
    }

    /** Deletes my Zan rows of the article; the Zan rule then takes me off its lists. */
    static void unzan(LocalServer server, String me, String articleId) throws AVException {
        for (Map<String, Object> z : CloudSupport.rowsWhere(server, "Zan", "article", articleId)) {
            if (me.equals(CloudSupport.idOf(z.get("owner")))) {
                AVObject.createWithoutData("Zan", (String) z.get("objectId")).delete();
            }
        }
        refreshArticle(server, articleId);
    }

    // ---- Article rules ----

    private static void prepareNewArticle(LocalServer server, AVObject article) throws AVException {
        AVObject owner = article.getAVObject("owner");
        Map<String, Object> ownerRow = owner == null ? null : server.row("_User", owner.getObjectId());
        if (ownerRow != null && !CloudSupport.isVip(ownerRow)
                && CloudSupport.todayCount(ownerRow, "dayArticleCount", "lastArticleCreatedAt") >= DAILY_ARTICLES_NON_VIP) {
            throw new AVException(3310, "非会员每天最多发布" + DAILY_ARTICLES_NON_VIP + "条动态，开通会员不受限制");
        }
        article.put("shortId", newShortId(server));
        List<?> images = article.getList("images");
        article.put("type", images != null && !images.isEmpty() ? 1 : 0);
        article.put("commentCount", 0);
        article.put("shareCount", 0);
        article.put("zanCount", 0);
        if (ownerRow != null) {
            CloudSupport.bumpToday(server, owner.getObjectId(), "dayArticleCount", "lastArticleCreatedAt");
        }
    }

    private static String newShortId(LocalServer server) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append(chars.charAt(CloudSupport.RANDOM.nextInt(chars.length())));
            }
            if (CloudSupport.rowsWhere(server, "Article", "shortId", b.toString()).isEmpty()) {
                return b.toString();
            }
        }
    }

    /** Each user in relateUsers (other than the author) gets one "mention" notification per article. */
    private static void notifyMentions(LocalServer server, AVObject article) throws AVException {
        Map<?, ?> related = article.getMap("relateUsers");
        String author = pointerId(article, "owner");
        if (related == null || author == null) {
            return;
        }
        Set<String> users = new LinkedHashSet<String>();
        for (Object v : related.values()) {
            String id = v instanceof AVObject ? ((AVObject) v).getObjectId() : CloudSupport.idOf(v);
            if (id != null && !id.equals(author)) {
                users.add(id);
            }
        }
        for (String user : users) {
            boolean sent = false;
            for (Map<String, Object> n : CloudSupport.rowsWhere(server, "Notification", "targetObjectId", article.getObjectId())) {
                sent |= "mention".equals(n.get("type")) && user.equals(n.get("ownerId"));
            }
            if (!sent) {
                notify(server, user, author, "mention", "在动态中提到了你", article.getObjectId(), article.getObjectId());
            }
        }
    }

    // ---- Comment / Zan / Share rules ----

    /** Rebuilds the article's counts, id lists and snapshots from its Comment, Zan and Share rows. */
    static void refreshArticle(LocalServer server, String articleId) throws AVException {
        if (articleId == null || server.row("Article", articleId) == null) {
            return;
        }
        AVObject a = AVObject.createWithoutData("Article", articleId);
        List<Map<String, Object>> comments = CloudSupport.rowsWhere(server, "Comment", "article", articleId);
        List<AVObject> commentSnapshot = new ArrayList<AVObject>();
        for (Map<String, Object> c : comments) {
            commentSnapshot.add(AVObject.createWithoutData("Comment", (String) c.get("objectId")));
        }
        a.put("commentCount", comments.size());
        a.put("commentUserIdList", owners(comments));
        a.put("commentSnapshot", commentSnapshot);
        List<String> zanUsers = owners(CloudSupport.rowsWhere(server, "Zan", "article", articleId));
        a.put("zanUserIdList", zanUsers);
        a.put("zanUserSnapshot", users(zanUsers));
        a.put("zanCount", zanUsers.size());
        List<Map<String, Object>> shares = CloudSupport.rowsWhere(server, "Share", "article", articleId);
        List<String> shareUsers = owners(shares);
        a.put("shareCount", shares.size());
        a.put("shareUserIdList", shareUsers);
        a.put("shareUserSnapshot", users(shareUsers));
        a.save();
    }

    /** The distinct owner ids of the rows, first occurrence first. */
    private static List<String> owners(List<Map<String, Object>> rows) {
        Set<String> ids = new LinkedHashSet<String>();
        for (Map<String, Object> r : rows) {
            String id = CloudSupport.idOf(r.get("owner"));
            if (id != null) {
                ids.add(id);
            }
        }
        return new ArrayList<String>(ids);
    }

    private static List<AVObject> users(List<String> ids) {
        List<AVObject> out = new ArrayList<AVObject>();
        for (String id : ids) {
            out.add(AVObject.createWithoutData("_User", id));
        }
        return out;
    }

    /** Tells the article's owner (and a reply's addressee) about a new comment, like or share, once. */
    private static void notifyActivity(LocalServer server, AVObject o, String articleId) throws AVException {
        Map<String, Object> article = articleId == null ? null : server.row("Article", articleId);
        String actor = pointerId(o, "owner");
        if (article == null || actor == null
                || !CloudSupport.rowsWhere(server, "Notification", "sourceObjectId", o.getObjectId()).isEmpty()) {
            return;
        }
        String author = CloudSupport.idOf(article.get("owner"));
        String cls = o.getClassName();
        String type;
        String message;
        if ("Comment".equals(cls)) {
            type = "comment";
            message = "评论了你的动态：" + (o.getString("text") == null ? "" : o.getString("text"));
        } else if ("Zan".equals(cls)) {
            type = "zan";
            message = "赞了你的动态";
        } else {
            type = "share";
            message = "分享了你的动态";
        }
        if (author != null && !author.equals(actor)) {
            notify(server, author, actor, type, message, articleId, o.getObjectId());
        }
        String to = "Comment".equals(cls) ? pointerId(o, "to") : null;
        if (to != null && !to.equals(actor) && !to.equals(author)) {
            notify(server, to, actor, "reply", "回复了你：" + (o.getString("text") == null ? "" : o.getString("text")),
                    articleId, o.getObjectId());
        }
    }

    private static void notify(LocalServer server, String ownerId, String actor, String type, String message,
                               String articleId, String sourceId) throws AVException {
        Object text = server.row("Article", articleId) == null ? null : server.row("Article", articleId).get("text");
        String snapshot = text instanceof String ? (String) text : "";
        if (snapshot.length() > SNAPSHOT_CHARS) {
            snapshot = snapshot.substring(0, SNAPSHOT_CHARS);
        }
        AVObject n = new AVObject("Notification");
        n.put("ownerId", ownerId);
        n.put("relateUser", AVObject.createWithoutData("_User", actor));
        n.put("type", type);
        n.put("message", message);
        n.put("snapshot", snapshot);
        n.put("targetObjectId", articleId);
        n.put("article", AVObject.createWithoutData("Article", articleId));
        n.put("sourceObjectId", sourceId);
        n.save();
    }
}
