// Stand-in for NoHttp 1.1.x: the persistent cookie store. Cookies are kept in SharedPreferences (as JSON) and
// sent back on later requests. As in NoHttp, a session cookie (no max-age) lives only for the process:
// stored ones without an expiry are dropped when the store is created. The listener sees each cookie before
// it is stored, so it may change it (the app gives PHPSESSID a long max-age this way).
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The real NoHttp DBCookieStore keeps its cookies in an SQLite database. This stub instead writes
 * the whole list as one JSON string to SharedPreferences after each change, and does not write it
 * at all when it was built without a Context.
 */
public class DBCookieStore implements CookieStore {

    public interface CookieStoreListener {
        void onSaveCookie(URI uri, HttpCookie cookie);

        void onRemoveCookie(URI uri, HttpCookie cookie);
    }

    private static final String PREFS = "nohttp_cookie_store";
    private static final String KEY = "cookies";

    private static class Entry {
        String host;
        HttpCookie cookie;
        long expiry; // ms since epoch, -1 = session cookie

        boolean expired() {
            return expiry >= 0 && expiry <= System.currentTimeMillis();
        }

        boolean sameAs(HttpCookie c) {
            return cookie.getName().equalsIgnoreCase(c.getName()) && eq(cookie.getDomain(), c.getDomain())
                    && eq(cookie.getPath(), c.getPath());
        }
    }

    private final SharedPreferences mPrefs;
    private final List<Entry> mEntries = new ArrayList<>();
    private CookieStoreListener mListener;

    /** context may be null: the cookies are then kept in memory only. */
    public DBCookieStore(Context context) {
        mPrefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    public DBCookieStore setCookieStoreListener(CookieStoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (mListener != null) {
            mListener.onSaveCookie(uri, cookie);
        }
        removeSame(uri, cookie, false);
        if (cookie.getMaxAge() != 0) {
            Entry e = new Entry();
            e.host = uri == null ? null : uri.getHost();
            e.cookie = cookie;
            e.expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
            mEntries.add(e);
        }
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        purge();
        List<HttpCookie> out = new ArrayList<>();
        String host = uri.getHost();
        for (Entry e : mEntries) {
            String domain = e.cookie.getDomain();
            if (host != null && (host.equalsIgnoreCase(e.host) || (domain != null
                    && (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host))))) {
                out.add(e.cookie);
            }
        }
        return out;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        purge();
        List<HttpCookie> out = new ArrayList<>();
        for (Entry e : mEntries) {
            out.add(e.cookie);
        }
        return out;
    }

    @Override
    public synchronized List<URI> getURIs() {
        Set<URI> uris = new LinkedHashSet<>();
        for (Entry e : mEntries) {
            if (e.host != null) {
                uris.add(URI.create("http://" + e.host));
            }
        }
        return new ArrayList<>(uris);
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = removeSame(uri, cookie, true);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean any = !mEntries.isEmpty();
        mEntries.clear();
        save();
        return any;
    }

    private boolean removeSame(URI uri, HttpCookie cookie, boolean notify) {
        boolean removed = false;
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.sameAs(cookie)) {
                it.remove();
                removed = true;
                if (notify && mListener != null) {
                    mListener.onRemoveCookie(uri, e.cookie);
                }
            }
        }
        return removed;
    }

    private void purge() {
        boolean changed = false;
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            if (it.next().expired()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private void load() {
        if (mPrefs == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY, "[]"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long expiry = o.getLong("expiry");
                if (expiry < 0 || expiry <= now) {
                    continue;
                }
                HttpCookie c = new HttpCookie(o.getString("name"), o.getString("value"));
                c.setDomain(o.optString("domain", null));
                c.setPath(o.optString("path", null));
                c.setSecure(o.optBoolean("secure"));
                c.setMaxAge((expiry - now) / 1000);
                Entry e = new Entry();
                e.host = o.optString("host", null);
                e.cookie = c;
                e.expiry = expiry;
                mEntries.add(e);
            }
        } catch (Exception ignored) {
            // an unreadable store starts empty
        }
        save();
    }

    private void save() {
        if (mPrefs == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Entry e : mEntries) {
                JSONObject o = new JSONObject();
                o.put("host", e.host);
                o.put("name", e.cookie.getName());
                o.put("value", e.cookie.getValue());
                o.put("domain", e.cookie.getDomain());
                o.put("path", e.cookie.getPath());
                o.put("secure", e.cookie.getSecure());
                o.put("expiry", e.expiry);
                array.put(o);
            }
        } catch (Exception ignored) {
            return;
        }
        mPrefs.edit().putString(KEY, array.toString()).apply();
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
