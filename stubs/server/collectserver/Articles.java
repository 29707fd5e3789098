/*
 * Stand-in server part: the article lists (appact/get_article_list/id/<list>) that HelpActivity shows, from the
 * seed's articles and the list each belongs to; the pages themselves are appui/article_info in CollectServer.
 */
package collectserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static collectserver.CollectServer.env;
import static collectserver.CollectServer.map;

final class Articles {

    private Articles() {
    }

    static Object list(CollectServer.Call c) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> a : CollectServer.seed.get("articles")) {
            if (a.get("list").equals(c.p("id"))) out.add(map("article_id", a.get("id"), "article_title", a.get("title")));
        }
        return out.isEmpty() ? env(0, "暂无文章", null) : env(1, "获取成功", out);
    }
}
