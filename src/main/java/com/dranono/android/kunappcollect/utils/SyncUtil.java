/*
 * Works as one shared instance built on the application context. File uploads to UpYun go through
 * a NoHttp queue with two workers, and JSON calls to the app server go through RxNoHttpUtils.
 * Syncing runs as chains: updateRecordInfoText sends pending record rows one at a time through
 * uploadNextRecord and then hands over to updateMediaFile, which runs pictures, then videos, then
 * audio through uploadNextMedia and uploadMediaRow; each step starts the next one from its success
 * callback, so a failure ends the chain. A media upload sends the file to UpYun, then registers
 * the returned url with the server, and only then marks the local row synced. mStopResource, set
 * by StopAutoSyncResource, makes a running chain stop at its next step.
 */
package com.dranono.android.kunappcollect.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.helper.AsyncCompressResult;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.record.PathRecord;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.RecordIdentityViewModView;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.yanzhenjie.nohttp.BasicBinary;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步中心：本地保存、上传到云端（又拍云 + 应用服务器）、图片识别、快速记录和若干界面小工具。
 * Results reach the screens as PostEvent messages, always posted on the main thread.
 */
public class SyncUtil {
    private static final String TAG = "SyncUtil";

    /** The affair publish path; Constant names none. */
    private static final String URL_ADDAFFAIR = Constant.HOST3 + "affairs/affairs_add";
    /**
     * Bucket written into every upload policy that uploadFileToYun builds.
     */
    private static final String UPYUN_BUCKET = "kuncloud";
    /**
     * Form API secret; uploadFileToYun joins it to the encoded policy with an ampersand before
     * hashing that text into the signature.
     */
    private static final String UPYUN_SECRET = "UPYUN_FORM_API_SECRET";
    /**
     * Preference key holding the chosen template's position in the list that getQuikRecordTpls
     * returns, not the template id, so a change in that list can move the choice.
     */
    private static final String QUIK_RECORD_WHICH = "quikRecordSelectedWhich";
    /**
     * Prefix of the quick-record pseudo project's sync id; getQuikRecordProjectRecord appends the
     * template id to it.
     */
    private static final String QUIK_PROJECT_SYNC_PREFIX = "1_1000000000_";
    /**
     * Template id used when the setting holds no valid id, and the one openQuikRecordPage uses for
     * every trailer quick record.
     */
    private static final int DEFAULT_QUIK_TPL_ID = 19;
    // By name, so this helper does not pull the two screens (which call it) into its own build.
    private static final String RECORD_PAGE = "com.dranono.android.kunappcollect.RecordAddAndShowActivity";
    private static final String QUIK_RECORD_LIST_PAGE = "com.dranono.android.kunappcollect.QuikRecordListActivity";

    /**
     * Built once by getInstance; the context of that first call, as its application context,
     * serves every later call.
     */
    private static SyncUtil mInstance;
    private final Context mContext;
    /**
     * Used only by uploadFileToYun, so at most two file uploads run at once; StopAutoSync cancels
     * its entries by sign.
     */
    private final RequestQueue mRequestQueue;
    /**
     * Set by StopAutoSyncResource and read by the two chain steps on worker and callback threads,
     * hence volatile. updateRecordInfoText and an affair media sync clear it before starting.
     */
    private volatile boolean mStopResource = false;

    /**
     * Result of getImageWidHeig: the loaded picture's size in pixels, or the fallback size.
     */
    public interface GetImageData {
        void sendData(int realWid, int realHeig);
    }

    /**
     * Result of one UpYun upload: url is Constant.YOUPAI followed by the path in the reply, and
     * result is the parsed JSON reply.
     */
    private interface UpYunCallback {
        void onSuccess(String url, JSONObject result);

        void onFail(String message);
    }

    /**
     * App-server reply as split by postToServer. Callers read success 1 as done, -1 as not logged
     * in, and any other value as a failure carrying message.
     */
    private interface JsonCallback {
        void onResult(int success, String message, JSONObject result);

        void onError(String message);
    }

    private SyncUtil(Context context) {
        // Keeps the application context when there is one, so the long-lived instance does not
        // hold the activity that created it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRequestQueue = NoHttp.newRequestQueue(2);
    }

    public static synchronized SyncUtil getInstance(Context context) {
        if (mInstance == null) {
            // A null context falls back to CommonUtils.getApp(). Once the instance is built, the
            // argument of later calls is ignored.
            mInstance = new SyncUtil(context != null ? context : CommonUtils.getApp());
        }
        return mInstance;
    }

    // ------------------------------------------------------------------ 提示横幅

    public void SneakerError(Activity activity, String message, int topOffset, int duration) {
        showSneaker(activity, message, Color.parseColor("#E53935"), topOffset, duration);
    }

    public void SneakerSuccess(Activity activity, String message, int topOffset, int duration) {
        showSneaker(activity, message, Color.parseColor("#43A047"), topOffset, duration);
    }

    /**
     * Lays a coloured banner over the top of the activity's content and removes it after duration
     * ms (3000 when duration is 0 or less), or sooner on a tap.
     */
    private void showSneaker(final Activity activity, final String message, final int color, final int topOffset, final int duration) {
        if (activity == null) {
            return;
        }
        // Runs on the main thread, so the method can be called from any thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no banner.
                if (activity.isFinishing()) {
                    return;
                }
                // The banner is added to the content frame with FrameLayout parameters, so it lies
                // over the activity's layout without moving it.
                final ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                final TextView sneaker = new TextView(activity);
                sneaker.setText(TextUtils.isEmpty(message) ? "" : message);
                sneaker.setTextColor(Color.WHITE);
                sneaker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                sneaker.setGravity(Gravity.CENTER_VERTICAL);
                sneaker.setBackgroundColor(color);
                int padding = DensityUtil.dp2px(activity, 12);
                // The top padding adds the status bar height, so the text clears the status bar
                // when the banner starts at the screen top; topOffset moves the whole banner down.
                sneaker.setPadding(padding, padding + DecorUtils.getStratusBarHeight(activity), padding, padding);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.topMargin = topOffset;
                sneaker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap removes the banner early; the delayed removal then finds no parent
                        // and does nothing.
                        removeViewFormParent(sneaker);
                    }
                });
                content.addView(sneaker, params);
                sneaker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFormParent(sneaker);
                    }
                }, duration > 0 ? duration : 3000);
            }
        });
    }

    // ------------------------------------------------------------------ 项目

    /**
     * Statistics of a cloud project. dataType 0 recent records, 1 identifiers, 2 identified
     * species, 3 observers; uid narrows the lists to one member.
     */
    public void getProjectDetailList(Context context, int dataType, int projType, String syncId, int page, OnIsRequestListener<JSONObject> listener) {
        // Sends the same request with an empty uid, which the full overload leaves out of the
        // parameters.
        getProjectDetailList(context, dataType, projType, syncId, page, listener, "");
    }

    public void getProjectDetailList(Context context, int dataType, int projType, String syncId, int page, OnIsRequestListener<JSONObject> listener, String uid) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", dataType);
        map.put("proj_type", projType);
        map.put("sync_id", syncId == null ? "" : syncId);
        map.put("page", page);
        // Page size is fixed at 8 rows.
        map.put("limit", 8);
        // A null or empty uid sends no uid parameter at all.
        if (uid != null && !uid.equals("")) {
            map.put("uid", uid);
        }
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .url(Constant.URL_GETCLOUDPROJECTDETAIL)
                .setSign(context)
                .addParameter(map)
                .builder(JSONObject.class, listener)
                .requestRxNoHttp();
    }

    /**
     * Sends a local project to the cloud when logged in and online; the cover stored as
     * "path|modifyTime" is uploaded first when it has not been.
     */
    public void UpLoadProject(int projectId) {
        // Returns without any event when not logged in or offline, so a screen waiting for the
        // addAndUpdateProjectInfoText events gets nothing.
        if (config.loginSuccessStatus() != 1 || !NetworkUtils.isConnected()) {
            return;
        }
        Map<String, Object> project = new CommonDbAdapter(mContext, "project").queryRecordById(projectId);
        if (project == null) {
            return;
        }
        String projectCover = "";
        String modifyTime = "0";
        String cover = (String) project.get("projectCover");
        // The cover is stored as "path|modifyTime"; for example, "/sdcard/c.jpg|42" gives the path
        // "/sdcard/c.jpg" and the time "42". Without a bar they stay "" and "0", and no cover
        // upload follows.
        if (cover != null && cover.split("\\|").length > 1) {
            projectCover = cover.split("\\|")[0];
            modifyTime = cover.split("\\|")[1];
        }
        addAndUpdateProjectComon(projectCover, modifyTime, projectId);
    }

    /**
     * Project text to recordtpl/sync_proj, after the cover (a local file) went to UpYun. Posts
     * addAndUpdateProjectInfoTextSuccess (value: project id), addAndUpdateProjectInfoTextFail or
     * uploadPicProjectCoverError (value: message).
     */
    public void addAndUpdateProjectComon(String projectCover, String modifyTime, final int projectId) {
        // The row is read again here because this public method gets only the id and the cover
        // values.
        final Map<String, Object> project = new CommonDbAdapter(mContext, "project").queryRecordById(projectId);
        if (project == null) {
            postEvent(new PostEvent("addAndUpdateProjectInfoTextFail", "项目不存在"));
            return;
        }
        String cloudCover = (String) project.get("projectCloudCover");
        int coverUploaded = project.get("isProjPhotosUpload") == null ? 0 : (int) project.get("isProjPhotosUpload");
        // a project founded by someone else ("name@%@userId") is joined, as its members may not rewrite it
        String[] founder = textOf(project.get("Founder")).split("@%@");
        // A Founder without "@%@" has one part and counts as the user's own project.
        final boolean join = founder.length > 1 && !founder[1].equals(getUserId());
        // The cover goes to UpYun only for the user's own project with an existing local, non-http
        // file that is not yet marked uploaded or has no cloud url. In every other case the stored
        // cloud url, or "", is sent as it is.
        boolean needUpload = !join && projectCover != null && !projectCover.equals("") && !projectCover.contains("http://")
                && FileUtil.fileExists(projectCover) && (coverUploaded != 1 || TextUtils.isEmpty(cloudCover));
        if (!needUpload) {
            postProjectInfo(project, cloudCover == null ? "" : cloudCover, join);
            return;
        }
        String syncId = (String) project.get("syncId");
        // modifyTime in the key gives a changed cover a new name. For example, user 7, syncId
        // "s1", time "42" and "Cover.PNG" give "/project_cover/7/s1_42.png".
        String saveKey = "/project_cover/" + getUserId() + "/" + syncId + "_" + modifyTime + "." + getExtension(projectCover, "jpg");
        // Sent under UPLOADPICSIGN, so StopAutoSyncResource can cancel it. The picture is scaled
        // and re-encoded at quality 80; PNG files stay PNG.
        uploadFileToYun(projectCover, saveKey, true, 80, config.UPLOADPICSIGN, new UpYunCallback() {
            @Override
            public void onSuccess(String url, JSONObject result) {
                // The cloud url and flag are saved before the text request, so a failing text post
                // does not make the next attempt upload the cover again.
                ContentValues cv = new ContentValues();
                cv.put("projectCloudCover", url);
                cv.put("isProjPhotosUpload", 1);
                new CommonDbAdapter(mContext, "project").updateRecord("id", projectId, cv);
                // join is false here, because needUpload already ruled out joined projects.
                postProjectInfo(project, url, false);
            }

            @Override
            public void onFail(String message) {
                postEvent(new PostEvent("uploadPicProjectCoverError", "项目封面上传失败：" + message));
            }
        });
    }

    private void postProjectInfo(final Map<String, Object> project, String cloudCover, final boolean isJoin) {
        final int projectId = (int) project.get("id");
        Map<String, Object> map = new HashMap<>();
        map.put("sync_id", project.get("syncId"));
        map.put("proj_name", textOf(project.get("title")));
        map.put("proj_remark", textOf(project.get("remarks")));
        // A null type goes through as 0, which localTypeToCloud maps to the private type.
        map.put("proj_type", localTypeToCloud(project.get("type") == null ? 0 : (int) project.get("type")));
        map.put("tpl_id", project.get("tplId") == null ? 0 : project.get("tplId"));
        map.put("tpl_name", textOf(project.get("tplName")));
        map.put("proj_unit", textOf(project.get("Unit")));
        // numberText sends "0" instead of an empty field for a missing coordinate or width.
        map.put("proj_firstlat", numberText(project.get("proj_firstlat")));
        map.put("proj_firstlon", numberText(project.get("proj_firstlon")));
        map.put("proj_lastlat", numberText(project.get("proj_lastlat")));
        map.put("proj_lastlon", numberText(project.get("proj_lastlon")));
        map.put("proj_width", numberText(project.get("proj_width")));
        map.put("proj_area", textOf(project.get("chooseArea")));
        map.put("proj_area_ids", textOf(project.get("chooseAreaIds")));
        map.put("proj_ico", cloudCover == null ? "" : cloudCover);
        // addtime may be stored in ms or in s; toSeconds sends seconds either way.
        map.put("proj_date", toSeconds(project.get("addtime")));
        map.put("join", isJoin ? 1 : 0);
        postToServer(Constant.URL_PROJECTADDANDUPDATE, map, config.UPLOADPICSIGN, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                // Only success 1 marks the project uploaded and stamps sync_date. -1 gives the
                // login message, and any other code gives the server's message.
                if (success == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("isupload", 1);
                    cv.put("sync_date", DateUtil.getUnixCurrentTimeMillis());
                    new CommonDbAdapter(mContext, "project").updateRecord("id", projectId, cv);
                    postEvent(new PostEvent("addAndUpdateProjectInfoTextSuccess", String.valueOf(projectId)));
                } else if (success == -1) {
                    postEvent(new PostEvent("addAndUpdateProjectInfoTextFail", "您尚未登录，请先登录！"));
                } else {
                    postEvent(new PostEvent("addAndUpdateProjectInfoTextFail", message));
                }
            }

            @Override
            public void onError(String message) {
                postEvent(new PostEvent("addAndUpdateProjectInfoTextFail", message));
            }
        });
    }

    /**
     * Joins a cloud project and keeps it locally. data is
     * "syncId@|@title@|@founder@|@unit@|@type@|@tplId@|@tplName@|@lat,lon@%@lat,lon@%@width".
     */
    public void JoinToCreateProject(final Activity activity, String data) {
        // The -1 limit keeps empty trailing fields, so "s1@|@t@|@" splits into three parts and
        // every field stays in its position.
        final String[] parts = (data == null ? "" : data).split("@\\|@", -1);
        // At least the seven fields up to tplName and a non-empty sync id are needed; otherwise a
        // toast and joinPublicProjectFail follow, with no request.
        if (parts.length < 7 || parts[0].equals("")) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "项目信息不完整");
            postEvent(new PostEvent("joinPublicProjectFail", "项目信息不完整"));
            return;
        }
        final String syncId = parts[0];
        Map<String, Object> map = new HashMap<>();
        map.put("sync_id", syncId);
        map.put("join", 1);
        // Only the sync id and join 1 go to the server. The local project is written only after a
        // success 1 reply, from the fields the caller passed in.
        postToServer(Constant.URL_PROJECTADDANDUPDATE, map, activity, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    saveJoinedProject(parts);
                    postEvent(new PostEvent("joinPublicProjectSuccess", syncId));
                } else {
                    String msg = success == -1 ? "您尚未登录，请先登录！" : message;
                    ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                    postEvent(new PostEvent("joinPublicProjectFail", msg));
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                postEvent(new PostEvent("joinPublicProjectFail", message));
            }
        });
    }

    private void saveJoinedProject(String[] parts) {
        CommonDbAdapter projectDb = new CommonDbAdapter(mContext, "project");
        String syncId = parts[0];
        // A tplId that is not a number becomes 0, and a type that is not a number becomes 2.
        int tplId = parseInt(parts[5], 0);
        ContentValues cv = new ContentValues();
        cv.put("title", parts[1]);
        cv.put("Founder", parts[2]);
        cv.put("Unit", parts[3]);
        cv.put("type", parseInt(parts[4], 2));
        cv.put("tplId", tplId);
        cv.put("tplName", parts[6]);
        if (parts.length > 7 && !parts[7].equals("")) {
            // The area part must split into exactly three pieces: first point, last point and
            // width. A point without a comma keeps its text as the latitude and gets longitude
            // "0".
            String[] area = parts[7].split("@%@");
            if (area.length == 3) {
                String[] first = area[0].split(",");
                String[] last = area[1].split(",");
                cv.put("proj_firstlat", first[0]);
                cv.put("proj_firstlon", first.length > 1 ? first[1] : "0");
                cv.put("proj_lastlat", last[0]);
                cv.put("proj_lastlon", last.length > 1 ? last[1] : "0");
                cv.put("proj_width", area[2]);
            }
        }
        cv.put("isupload", 1);
        cv.put("sync_date", DateUtil.getUnixCurrentTimeMillis());
        // An existing row with this sync id is updated and keeps its other columns. Otherwise a
        // new row is made with empty cover, area and remark fields and isScanToCreate 1.
        Map<String, Object> old = projectDb.queryRecordByWhere("syncId = ? ", syncId);
        if (old != null && old.get("id") != null) {
            new CommonDbAdapter(mContext, "project").updateRecord("syncId", syncId, cv);
        } else {
            long now = DateUtil.getUnixCurrentTimeMillis();
            cv.put("syncId", syncId);
            cv.put("addtime", now);
            cv.put("lastClickTime", now);
            cv.put("isScanToCreate", 1);
            cv.put("bindIdentifier", 0);
            cv.put("userGrid", 1);
            cv.put("isProjPhotosUpload", 0);
            cv.put("remarks", "");
            cv.put("projectCover", "");
            cv.put("projectCloudCover", "");
            cv.put("proj_photos", "");
            cv.put("chooseArea", "");
            cv.put("chooseAreaIds", "");
            new CommonDbAdapter(mContext, "project").createRecord(cv);
        }
        // The template's record table is created from its stored field list when it does not exist
        // yet, so records of the joined project have a table. A missing template row skips this.
        CommonDbAdapter tplDb = new CommonDbAdapter(mContext, "projectTpl");
        Map<String, Object> tpl = tplDb.queryRecordById(tplId);
        if (tpl != null) {
            String tableName = (String) tpl.get("name");
            String fields = (String) tpl.get("fields");
            if (tableName != null && fields != null && !tplDb.checkISExist(tableName)) {
                DataUtil.DbRecordCreateSql(tableName, fields);
            }
        }
    }

    /**
     * Binds one cloud project row (ProjectPublicCloudListActivity, type 2 = public list).
     */
    public void setProjectItemView(final Activity activity, int type, RecyclerViewHolder holder, final ProjectRecord item) {
        setHolderText(holder, R.id.title, item.getTitle());
        setHolderText(holder, R.id.remarks, TextUtils.isEmpty(item.getRemarks()) ? "暂无简介" : item.getRemarks());
        // Founder is stored as "name@%@userId"; only the name is shown.
        String founder = item.getFounder() == null ? "" : item.getFounder().split("@%@")[0];
        setHolderText(holder, R.id.founder, founder);
        setHolderText(holder, R.id.tplName, item.getTplName());
        // addtime is read as seconds and multiplied by 1000 for the formatter; 0 or less shows an
        // empty date.
        setHolderText(holder, R.id.date, item.getAddtime() > 0 ? DateUtil.GetcueDate(item.getAddtime() * 1000L, DateUtil.FORMAT_YMD) : "");
        setHolderText(holder, R.id.recordNums, "记录 " + item.getRecordNums());
        View cover = holder.getView(R.id.projectCover);
        if (cover instanceof ImageView) {
            String url = item.getProjectCloudCover();
            // Without a cloud cover the default banner is set, replacing whatever a recycled row
            // showed.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(activity).load(url + "!236").into((ImageView) cover);
            } else {
                ((ImageView) cover).setImageResource(R.drawable.ic_banner_default26);
            }
        }
        View joinText = holder.getView(R.id.joinText);
        if (joinText instanceof TextView) {
            // A local project with the same sync id means the user has joined; this costs one
            // database query for each bound row.
            Map<String, Object> local = new CommonDbAdapter(mContext, "project").queryRecordByWhere("syncId = ? ", item.getSyncId());
            ((TextView) joinText).setText(local != null && local.get("id") != null ? "已加入" : "加入");
        }
    }

    /**
     * Missing views and views that are not TextViews are skipped; null text shows as empty.
     */
    private void setHolderText(RecyclerViewHolder holder, int id, String text) {
        View view = holder.getView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text == null ? "" : text);
        }
    }

    // ------------------------------------------------------------------ 记录同步

    /**
     * Uploads the records in scope that are not synced (isSync 0 new, 2 changed), then their media
     * when canSyncResource. Progress goes out as updateUploadTypeListUI {pos, status, progress};
     * the end as AllSyncTaskCompelete {isAffair false}.
     */
    public void updateRecordInfoText(final Map<String, Object> recordObj) {
        // Cleared before queuing, so an earlier StopAutoSyncResource does not block this run.
        mStopResource = false;
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String tableName = (String) recordObj.get("recordTableName");
                int projectId = intOf(recordObj.get("projectId"), 0);
                int onlyUploadType = intOf(recordObj.get("onlyUploadType"), 0);
                String relRecordSyncIds = (String) recordObj.get("rel_record_sync_ids");
                CommonDbAdapter recordDb = new CommonDbAdapter(mContext, tableName);
                List<Map<String, Object>> all;
                // Three scopes: every quick record (pseudo project 9999 with onlyUploadType 10),
                // one record by its key, or all records of the project.
                if (projectId == 9999 && onlyUploadType == 10) {
                    all = recordDb.queryRecordByCondition(null, null, null, null);
                } else if (relRecordSyncIds != null && !relRecordSyncIds.equals("")) {
                    // The key is "id_addTime"; for example, "12_1650" gives addTime "1650" and id
                    // "12". A key without "_" queries with addTime "".
                    String[] key = relRecordSyncIds.split("_");
                    all = recordDb.queryRecordByCondition("addTime = ? and id = ?", new String[]{key.length > 1 ? key[1] : "", key[0]}, null, null);
                } else {
                    all = recordDb.queryRecordByCondition("relative_project_id = ?", new String[]{String.valueOf(projectId)}, null, null);
                }
                List<Map<String, Object>> pending = new ArrayList<>();
                int synced = 0;
                if (all != null) {
                    for (Map<String, Object> row : all) {
                        // Rows with isSync 1 only count toward progress; all others, 0 for new and
                        // 2 for changed, are sent.
                        if (intOf(row.get("isSync"), 0) == 1) {
                            synced++;
                        } else {
                            pending.add(row);
                        }
                    }
                }
                // The first progress message has status 1 when there is work and 0 otherwise,
                // together with the count already synced.
                postUploadTypeListUI(0, pending.size() > 0 ? 1 : 0, synced);
                // Starts the chain on this worker thread; each later record starts from the
                // previous record's success callback.
                uploadNextRecord(recordObj, pending, 0, synced);
            }
        });
    }

    /**
     * One step of the record chain: sends pending[index] and, on success, calls itself for index +
     * 1 from the network callback. synced carries the running count for progress.
     */
    private void uploadNextRecord(final Map<String, Object> recordObj, final List<Map<String, Object>> pending, final int index, final int synced) {
        // After StopAutoSyncResource the chain ends here with no completion or error event.
        if (mStopResource) {
            return;
        }
        final String tableName = (String) recordObj.get("recordTableName");
        final int TplId = intOf(recordObj.get("TplId"), 0);
        final int projectId = intOf(recordObj.get("projectId"), 0);
        // Once every pending row is sent, the step reports done, refreshes the project counts
        // (except for the pseudo project) and hands over to the media chain.
        if (index >= pending.size()) {
            postUploadTypeListUI(0, 0, synced);
            // The value is the record table's name.
            postEvent(new PostEvent("updateRecordInfoTextSuccess", tableName));
            if (projectId != 9999) {
                updateProjectUploadNums(tableName, projectId);
                postEvent(new PostEvent("addAndUpdateRecordProjectSuccess", String.valueOf(projectId)));
            }
            // A missing canSyncResource counts as true. Media start with pictures at list position
            // 1.
            if (recordObj.get("canSyncResource") == null || (boolean) recordObj.get("canSyncResource")) {
                // A copy, so mediaPos and isAffair do not land in the caller's map.
                Map<String, Object> params = new HashMap<>(recordObj);
                params.put("mediaPos", 1);
                params.put("isAffair", false);
                updateMediaFile("normalpic", params);
            } else {
                postAllSyncTaskCompelete(false);
            }
            return;
        }
        final Map<String, Object> row = pending.get(index);
        final int rowId = intOf(row.get("id"), 0);
        String projectSyncId = (String) recordObj.get("projectSyncId");
        Map<String, Object> map = new LinkedHashMap<>();
        // Every column except id and isSync is sent as text, in the row's order, with null sent as
        // "".
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equals("id") || e.getKey().equals("isSync")) {
                continue;
            }
            map.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        // Coordinates are stored as map (GCJ-02) values and sent as WGS-84. Only rows with both
        // lat and lon are converted, and unparsable values become 0 first.
        if (row.get("lat") != null && row.get("lon") != null) {
            double[] wgs = GPSUtil.gcj02_To_Gps84(parseDouble(textOf(row.get("lat"))), parseDouble(textOf(row.get("lon"))));
            map.put("lat", String.valueOf(wgs[0]));
            map.put("lon", String.valueOf(wgs[1]));
        }
        // a record pulled from the cloud keeps the sync_id it has there
        String syncId = textOf(row.get("sync_id"));
        // A new record gets "rowId_addTime"; for example, row 12 with addTime 1650 gives
        // "12_1650", the same key its media carry in rel_record_sync_ids.
        map.put("sync_id", syncId.isEmpty() ? rowId + "_" + textOf(row.get("addTime")) : syncId);
        map.put("proj_sync_id", projectSyncId == null ? "" : projectSyncId);
        map.put("tpl", TplId);
        // special 1 marks quick records of the pseudo project.
        map.put("special", projectId == 9999 ? 1 : 0);
        // isSync 2 goes to the update endpoint and everything else to add, with the template id
        // appended; for example, TplId 19 gives URL_RECORDADD + "19".
        String url = (intOf(row.get("isSync"), 0) == 2 ? Constant.URL_RECORDUPDATE : Constant.URL_RECORDADD) + TplId;
        // Sent under UPLOADPICSIGN, so StopAutoSyncResource cancels record requests too.
        postToServer(url, map, config.UPLOADPICSIGN, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("isSync", 1);
                    // the lists and the delete find the cloud copy by sync_id; record_info replaces the row only when newer
                    cv.put("sync_id", (String) map.get("sync_id"));
                    JSONObject data = result.optJSONObject("data");
                    if (data != null && data.has("update_time")) {
                        cv.put("update_time", data.optInt("update_time"));
                    }
                    new CommonDbAdapter(mContext, tableName).updateRecord("id", rowId, cv);
                    // Progress counts each record as soon as the server accepts it.
                    postUploadTypeListUI(0, 1, synced + 1);
                    uploadNextRecord(recordObj, pending, index + 1, synced + 1);
                } else {
                    // A failure ends the chain: the remaining rows stay unsynced for the next run,
                    // and no AllSyncTaskCompelete follows.
                    recordUploadFail(success == -1 ? "您尚未登录，请先登录！" : message, synced);
                }
            }

            @Override
            public void onError(String message) {
                recordUploadFail(message, synced);
            }
        });
    }

    /**
     * Status 2 on list position 0 marks the records step as failed.
     */
    private void recordUploadFail(String message, int synced) {
        postUploadTypeListUI(0, 2, synced);
        postEvent(new PostEvent("updateRecordInfoTextError", "记录上传失败：" + message));
    }

    /**
     * Counts are taken after the chain, so recordUploadNums includes the rows just sent.
     */
    private void updateProjectUploadNums(String tableName, int projectId) {
        CommonDbAdapter recordDb = new CommonDbAdapter(mContext, tableName);
        int total = recordDb.getCount("relative_project_id = ?", new String[]{String.valueOf(projectId)});
        int uploaded = recordDb.getCount("relative_project_id = ? and isSync = ?", new String[]{String.valueOf(projectId), "1"});
        ContentValues cv = new ContentValues();
        cv.put("recordNums", total);
        cv.put("recordUploadNums", uploaded);
        new CommonDbAdapter(mContext, "project").updateRecord("id", projectId, cv);
    }

    /**
     * pos 0 is records, 1 pictures, 2 videos and 3 audio. Status 0 means nothing running, 1
     * running and 2 failed. progress is the count synced so far.
     */
    private void postUploadTypeListUI(int pos, int status, int progress) {
        Map<String, Object> obj = new HashMap<>();
        obj.put("pos", pos);
        obj.put("status", status);
        obj.put("progress", progress);
        postEvent(new PostEvent("updateUploadTypeListUI", "", obj));
    }

    private void postAllSyncTaskCompelete(boolean isAffair) {
        Map<String, Object> obj = new HashMap<>();
        obj.put("isAffair", isAffair);
        postEvent(new PostEvent("AllSyncTaskCompelete", "", obj));
    }

    // ------------------------------------------------------------------ 资源同步

    /**
     * Uploads the unsynced media rows of one table (normalpic, resourceVideo, resourceAudio) in
     * the scope of params: an affair or record (rel_record_sync_ids), all quick records
     * (projectId 9999 with onlyUploadType 10) or a project (projectSyncId). Each file goes to
     * UpYun and is then registered with public/upload_*back. Pictures are followed by videos
     * and audio unless isAffair.
     */
    public void updateMediaFile(final String tableName, final Map<String, Object> params) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An affair sync clears the stop flag here, because it does not start through
                // updateRecordInfoText.
                boolean isAffair = params.get("isAffair") != null && (boolean) params.get("isAffair");
                if (isAffair) {
                    mStopResource = false;
                }
                int projectId = intOf(params.get("projectId"), 0);
                int onlyUploadType = intOf(params.get("onlyUploadType"), 0);
                String relRecordSyncIds = (String) params.get("rel_record_sync_ids");
                String projectSyncId = (String) params.get("projectSyncId");
                String recordTableName = (String) params.get("recordTableName");
                CommonDbAdapter mediaDb = new CommonDbAdapter(mContext, tableName);
                List<Map<String, Object>> all;
                // Scope order: a record key first, then all quick records, then the project sync
                // id.
                if (relRecordSyncIds != null && !relRecordSyncIds.equals("")) {
                    all = mediaDb.queryRecordByCondition("rel_record_sync_ids like ?", new String[]{relRecordSyncIds}, null, null);
                } else if (projectId == 9999 && onlyUploadType == 10 && recordTableName != null && !recordTableName.equals("")) {
                    List<Map<String, Object>> records = new CommonDbAdapter(mContext, recordTableName).queryRecordByCondition(null, null, null, null);
                    List<String> keys = new ArrayList<>();
                    for (Map<String, Object> record : records) {
                        // Keys are built as in uploadNextRecord, "id_addTime", to match the media
                        // rows' rel_record_sync_ids.
                        keys.add(intOf(record.get("id"), 0) + "_" + textOf(record.get("addTime")));
                    }
                    // With no quick records the result is an empty list rather than an "in ()"
                    // clause, which SQLite would reject.
                    if (keys.size() == 0) {
                        all = new ArrayList<>();
                    } else {
                        // One placeholder per key; for example, three keys give "in (?,?,?)".
                        all = mediaDb.queryRecordByCondition("rel_record_sync_ids in (" + placeholders(keys.size()) + ")", keys.toArray(new String[0]), null, null);
                    }
                } else {
                    // A null project sync id queries with "".
                    all = mediaDb.queryRecordByCondition("rel_project_sync_ids like ?", new String[]{projectSyncId == null ? "" : projectSyncId}, null, null);
                }
                List<Map<String, Object>> pending = new ArrayList<>();
                int synced = 0;
                if (all != null) {
                    for (Map<String, Object> row : all) {
                        if (intOf(row.get("isSync"), 0) == 1) {
                            synced++;
                        } else {
                            pending.add(row);
                        }
                    }
                }
                // mediaPos defaults to 1, the pictures position.
                int pos = intOf(params.get("mediaPos"), 1);
                postUploadTypeListUI(pos, pending.size() > 0 ? 1 : 0, synced);
                // Runs the first upload on this worker; each later one starts from the previous
                // success callback.
                uploadNextMedia(tableName, params, pending, 0, synced);
            }
        });
    }

    /**
     * One step of the media chain: uploads pending[index] and continues with index + 1 on success;
     * at the end it moves on to the next table or finishes.
     */
    private void uploadNextMedia(final String tableName, final Map<String, Object> params, final List<Map<String, Object>> pending, final int index, final int synced) {
        if (mStopResource) {
            return;
        }
        final boolean isAffair = params.get("isAffair") != null && (boolean) params.get("isAffair");
        final int pos = intOf(params.get("mediaPos"), 1);
        if (index >= pending.size()) {
            postUploadTypeListUI(pos, 0, synced);
            // An affair syncs only this one table, then reports AllSyncTaskCompelete with isAffair
            // true.
            if (isAffair) {
                postAllSyncTaskCompelete(true);
            } else if (tableName.equals("normalpic")) {
                Map<String, Object> next = new HashMap<>(params);
                next.put("mediaPos", 2);
                updateMediaFile("resourceVideo", next);
            } else if (tableName.equals("resourceVideo")) {
                Map<String, Object> next = new HashMap<>(params);
                next.put("mediaPos", 3);
                updateMediaFile("resourceAudio", next);
            } else {
                postEvent(new PostEvent("updateProjectMedias"));
                postAllSyncTaskCompelete(false);
            }
            return;
        }
        final Map<String, Object> row = pending.get(index);
        // Pictures keep their local file in picpath, because registerMedia later writes the cloud
        // url into their filePath; videos and audio keep theirs in filePath.
        String localPath = tableName.equals("normalpic") ? (String) row.get("picpath") : (String) row.get("filePath");
        // A missing file is skipped without being counted. Its row stays unsynced, and the next
        // row follows at once on the same thread.
        if (localPath == null || !FileUtil.fileExists(localPath)) {
            uploadNextMedia(tableName, params, pending, index + 1, synced);
            return;
        }
        uploadMediaRow(tableName, row, params, new UpYunCallback() {
            @Override
            public void onSuccess(String url, JSONObject result) {
                postUploadTypeListUI(pos, 1, synced + 1);
                uploadNextMedia(tableName, params, pending, index + 1, synced + 1);
            }

            @Override
            public void onFail(String message) {
                // A failure ends the chain with status 2. An affair shows a toast, everything else
                // gets updateRecordInfoTextError, and no completion event follows.
                postUploadTypeListUI(pos, 2, synced);
                if (isAffair) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发布失败：" + message);
                } else {
                    postEvent(new PostEvent("updateRecordInfoTextError", "资源上传失败：" + message));
                }
            }
        });
    }

    /**
     * One media row: file (and video cover) to UpYun, then the register call; on success the
     * row is marked synced with its sync_id, cloudId (uf_id) and the cloud url (normalpic
     * filePath, video/audio fileName).
     */
    private void uploadMediaRow(final String tableName, final Map<String, Object> row, final Map<String, Object> params, final UpYunCallback callback) {
        final int rowId = intOf(row.get("id"), 0);
        final String userId = getUserId();
        // A stored sync_id is reused; otherwise the id is "userId_rowId_addtime", so user 7, row 3
        // and addtime 1650 give "7_3_1650". The same value is rebuilt on each try, so a retry
        // writes the same cloud key.
        final String syncId = TextUtils.isEmpty((String) row.get("sync_id")) ? userId + "_" + rowId + "_" + textOf(row.get("addtime")) : (String) row.get("sync_id");
        if (tableName.equals("normalpic")) {
            final String path = (String) row.get("picpath");
            // For example, "/user_img/7/photo/7_3_1650.jpg"; the extension defaults to jpg.
            String saveKey = "/user_img/" + userId + "/photo/" + syncId + "." + getExtension(path, "jpg");
            // Scaled and re-encoded at quality 90 before the upload.
            uploadFileToYun(path, saveKey, true, 90, config.UPLOADPICSIGN, new UpYunCallback() {
                @Override
                public void onSuccess(final String url, JSONObject result) {
                    Map<String, Object> map = mediaBackParams(row, params, syncId, url);
                    String latLng = textOf(row.get("latLng"));
                    // latLng is "lat,lon"; with fewer than two parts both are sent as "0".
                    String[] ll = latLng.split(",");
                    map.put("lat", ll.length > 1 ? ll[0] : "0");
                    map.put("lon", ll.length > 1 ? ll[1] : "0");
                    map.put("ident", textOf(row.get("identify")));
                    map.put("describe", textOf(row.get("describe")));
                    // Width and height come from UpYun's reply, since the policy asks for image
                    // metadata, so they describe the scaled upload, not the original file.
                    map.put("width", result.optInt("image-width", 0));
                    map.put("height", result.optInt("image-height", 0));
                    registerMedia(Constant.URL_UPYUNBACKTOSTORAGE, map, tableName, rowId, syncId, url, callback);
                }

                @Override
                public void onFail(String message) {
                    callback.onFail(message);
                }
            });
        } else if (tableName.equals("resourceVideo")) {
            final String path = (String) row.get("filePath");
            final String cover = (String) row.get("cover");
            final String videoKey = "/user_video/" + userId + "/" + syncId + "." + getExtension(path, "mp4");
            // Runs after the cover step; coverUrl is "" when there was no cover file.
            final UpYunCallback videoUpload = new UpYunCallback() {
                @Override
                public void onSuccess(final String coverUrl, JSONObject coverResult) {
                    // The video is sent as the file itself, without scaling.
                    uploadFileToYun(path, videoKey, false, 0, config.UPLOADPICSIGN, new UpYunCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject result) {
                            Map<String, Object> map = mediaBackParams(row, params, syncId, url);
                            map.put("cover", coverUrl);
                            map.put("duration", intOf(row.get("duration"), 0));
                            map.put("width", intOf(row.get("width"), 0));
                            map.put("height", intOf(row.get("height"), 0));
                            // Size is the local file's length at upload time.
                            map.put("size", new File(path).length());
                            registerMedia(Constant.URL_UPYUNBACKTOSTORAGEVIDEO, map, tableName, rowId, syncId, url, callback);
                        }

                        @Override
                        public void onFail(String message) {
                            callback.onFail(message);
                        }
                    });
                }

                @Override
                public void onFail(String message) {
                    callback.onFail(message);
                }
            };
            // The cover goes to "/video_cover/userId/syncId.jpg", the same key postAffairText
            // rebuilds when a cover url is missing.
            if (cover != null && FileUtil.fileExists(cover)) {
                uploadFileToYun(cover, "/video_cover/" + userId + "/" + syncId + ".jpg", true, 80, config.UPLOADPICSIGN, videoUpload);
            } else {
                // Without a cover file the video upload starts at once with an empty cover url.
                videoUpload.onSuccess("", new JSONObject());
            }
        } else {
            final String path = (String) row.get("filePath");
            // Audio is sent as the file itself; the extension defaults to mp3.
            String saveKey = "/user_audio/" + userId + "/" + syncId + "." + getExtension(path, "mp3");
            uploadFileToYun(path, saveKey, false, 0, config.UPLOADPICSIGN, new UpYunCallback() {
                @Override
                public void onSuccess(String url, JSONObject result) {
                    Map<String, Object> map = mediaBackParams(row, params, syncId, url);
                    map.put("duration", intOf(row.get("duration"), 0));
                    map.put("size", new File(path).length());
                    registerMedia(Constant.URL_UPYUNBACKTOSTORAGEAUDIO, map, tableName, rowId, syncId, url, callback);
                }

                @Override
                public void onFail(String message) {
                    callback.onFail(message);
                }
            });
        }
    }

    /**
     * Fields shared by the picture, video and audio register endpoints.
     */
    private Map<String, Object> mediaBackParams(Map<String, Object> row, Map<String, Object> params, String syncId, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("sync_id", syncId);
        map.put("uf_src", url);
        map.put("uf_date", textOf(row.get("addtime")));
        // A null isPublic is sent as 1.
        map.put("uf_show", row.get("isPublic") == null ? 1 : row.get("isPublic"));
        map.put("proj_sync_id", textOf(row.get("rel_project_sync_ids")));
        map.put("record_sync_id", textOf(row.get("rel_record_sync_ids")));
        map.put("tpl", intOf(params.get("TplId"), 0));
        map.put("is_affair", params.get("isAffair") != null && (boolean) params.get("isAffair") ? 1 : 0);
        return map;
    }

    /**
     * The row is marked synced only after the server registers the upload. On failure the file
     * stays on UpYun unregistered and the row stays pending, so the next run uploads it again.
     */
    private void registerMedia(String backUrl, Map<String, Object> map, final String tableName, final int rowId, final String syncId, final String url, final UpYunCallback callback) {
        postToServer(backUrl, map, config.UPLOADPICSIGN, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    JSONObject data = result.optJSONObject("data");
                    // uf_id is stored as cloudId; it is "" when the reply has no data.
                    String ufId = data == null ? "" : data.optString("uf_id", "");
                    ContentValues cv = new ContentValues();
                    cv.put("isSync", 1);
                    cv.put("sync_id", syncId);
                    cv.put("cloudId", ufId);
                    if (tableName.equals("normalpic")) {
                        // Pictures get the cloud url in filePath while picpath keeps the local
                        // file; videos and audio get it in fileName.
                        cv.put("filePath", url);
                    } else {
                        cv.put("fileName", url);
                    }
                    new CommonDbAdapter(mContext, tableName).updateRecord("id", rowId, cv);
                    callback.onSuccess(url, result);
                } else {
                    callback.onFail(success == -1 ? "您尚未登录，请先登录！" : message);
                }
            }

            @Override
            public void onError(String message) {
                callback.onFail(message);
            }
        });
    }

    /**
     * Links the synced media of a project to it (project/proj_photoadd, proj_videoadd,
     * proj_audioadd) with the JSON array of their sync ids.
     */
    public void addAndUpdateProjectMedias(int tplId, String projectSyncId, String mediaType) {
        // mediaType "视频" picks videos, "音频" picks audio, and any other value picks pictures.
        String tableName = "normalpic";
        String url = Constant.URL_PROJECTPHOTOSADD;
        if (mediaType.equals("视频")) {
            tableName = "resourceVideo";
            url = Constant.URL_PROJECTVIDEOSADD;
        } else if (mediaType.equals("音频")) {
            tableName = "resourceAudio";
            url = Constant.URL_PROJECTAUDIOSADD;
        }
        // Only synced rows of the project, whose cloud copies exist, are linked.
        List<Map<String, Object>> rows = new CommonDbAdapter(mContext, tableName).queryRecordByCondition("rel_project_sync_ids like ? and isSync = ?", new String[]{projectSyncId == null ? "" : projectSyncId, "1"}, null, null);
        JSONArray ids = new JSONArray();
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                if (!TextUtils.isEmpty((String) row.get("sync_id"))) {
                    ids.put(row.get("sync_id"));
                }
            }
        }
        // With nothing synced there is no request and no event.
        if (ids.length() == 0) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sync_id", projectSyncId);
        map.put("tpl", tplId);
        // ids is JSON array text, such as ["7_3_1650","7_4_1651"].
        map.put("ids", ids.toString());
        postToServer(url, map, mContext, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    postEvent(new PostEvent("updateProjectMedias"));
                }
            }

            @Override
            public void onError(String message) {
                // Failures are only logged; no event is posted.
                Log.d(TAG, "addAndUpdateProjectMedias: " + message);
            }
        });
    }

    // ------------------------------------------------------------------ 动态

    /**
     * Publishes the local affair row once its media are synced; posts addAffairDatasSuccess.
     */
    public void postAffairText(String mode, final int recordId) {
        final CommonDbAdapter affairDb = new CommonDbAdapter(mContext, "affair");
        Map<String, Object> affair = affairDb.queryRecordById(recordId);
        if (affair == null) {
            return;
        }
        // Any mode other than "video" reads pictures.
        boolean isVideo = "video".equals(mode);
        String mediaTable = isVideo ? "resourceVideo" : "normalpic";
        CommonDbAdapter mediaDb = new CommonDbAdapter(mContext, mediaTable);
        JSONArray photos = new JSONArray();
        String video = "";
        String videoCover = "";
        String size = "";
        String resourcePath = textOf(affair.get("resourcePath"));
        // resourcePath holds comma-joined "path|rowId_addtime" items, and the row id is the part
        // before "_"; for example, "a.jpg|12_1650" reads row 12. Items without a bar, unreadable
        // ids and missing rows are skipped.
        for (String item : resourcePath.split(",")) {
            String[] parts = item.split("\\|");
            if (parts.length < 2) {
                continue;
            }
            Map<String, Object> media = mediaDb.queryRecordById(parseInt(parts[1].split("_")[0], 0));
            if (media == null) {
                continue;
            }
            // For a video the last readable row wins, and size is "width,height".
            if (isVideo) {
                video = textOf(media.get("fileName"));
                size = intOf(media.get("width"), 0) + "," + intOf(media.get("height"), 0);
                String cover = textOf(media.get("cover"));
                // Only http urls are sent; a cover or picture still on the device is left out, so
                // the media must be synced first.
                videoCover = cover.contains("http://") ? cover : "";
            } else if (textOf(media.get("filePath")).contains("http://")) {
                photos.put(media.get("filePath"));
            }
        }
        if (isVideo && TextUtils.isEmpty(videoCover) && !TextUtils.isEmpty(video)) {
            // The cover url is rebuilt from the video's name; for example, ".../7_3_1650.mp4" for
            // user 7 gives YOUPAI + "/video_cover/7/7_3_1650.jpg", the key uploadMediaRow uses for
            // covers.
            videoCover = Constant.YOUPAI + "/video_cover/" + getUserId() + "/" + video.substring(video.lastIndexOf('/') + 1).replace(".mp4", ".jpg");
        }
        // Same "userId_id_addtime" form as the media sync ids; stored on the row on success.
        final String syncId = getUserId() + "_" + recordId + "_" + textOf(affair.get("addtime"));
        Map<String, Object> map = new HashMap<>();
        map.put("sync_id", syncId);
        // "1" marks a video affair and "2" a picture affair.
        map.put("type", isVideo ? "1" : "2");
        map.put("content", textOf(affair.get("describe")));
        map.put("location", textOf(affair.get("location")));
        map.put("lat", textOf(affair.get("lat")));
        map.put("lon", textOf(affair.get("lon")));
        map.put("photos", photos.toString());
        map.put("video", video);
        map.put("video_cover", videoCover);
        map.put("size", size);
        postToServer(URL_ADDAFFAIR, map, mContext, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("isSync", 1);
                    cv.put("sync_id", syncId);
                    new CommonDbAdapter(mContext, "affair").updateRecord("id", recordId, cv);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "发布成功");
                    postEvent(new PostEvent("addAffairDatasSuccess", String.valueOf(recordId)));
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), success == -1 ? "您尚未登录，请先登录！" : message);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "发布失败：" + message);
            }
        });
    }

    // ------------------------------------------------------------------ 单个文件上传

    /**
     * options: upResourcePath, needCompress (JPEG quality, 0 = file as is), mode "pic",
     * resourceSyncId (track pictures: userId_picId_addTime). The activity cover comes back as
     * UploadActivityCoverSuccess (value: url), a track picture as uploadPicPathSuccess (value: id).
     */
    public void NewFileUploadToYun(final int type, final Map<String, Object> options) {
        final String path = (String) options.get("upResourcePath");
        // needCompress is the JPEG quality; 0 or less uploads the file as it is.
        int quality = intOf(options.get("needCompress"), 0);
        if (path == null || !FileUtil.fileExists(path)) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件不存在");
            return;
        }
        final String userId = getUserId();
        // Types other than the activity cover and the track picture do nothing after the file
        // check.
        if (type == config.UPLOADPIC_TYPE_ACTIVITY_COVER) {
            // A timestamp in the key gives every cover upload its own name.
            String saveKey = "/activity_cover/" + userId + "/cover_" + System.currentTimeMillis() + "." + getExtension(path, "jpg");
            uploadFileToYun(path, saveKey, quality > 0, quality, config.UPLOADPICSIGN, new UpYunCallback() {
                @Override
                public void onSuccess(String url, JSONObject result) {
                    postEvent(new PostEvent("UploadActivityCoverSuccess", url));
                }

                @Override
                public void onFail(String message) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "封面上传失败：" + message);
                }
            });
        } else if (type == config.UPLOADPIC_TYPE_PATH_PIC) {
            // resourceSyncId is "userId_picId_addTime"; for example, "7_3_1650" gives picture row
            // 3. A missing or short id gives 0.
            final String syncId = (String) options.get("resourceSyncId");
            String[] ids = syncId == null ? new String[0] : syncId.split("_");
            final int picId = ids.length > 1 ? parseInt(ids[1], 0) : 0;
            String saveKey = "/user_img/" + userId + "/track/" + syncId + "." + getExtension(path, "jpg");
            uploadFileToYun(path, saveKey, quality > 0, quality, config.UPLOADPICSIGN, new UpYunCallback() {
                @Override
                public void onSuccess(final String url, JSONObject result) {
                    // The row is read after the upload for its position, time and track; without a
                    // row only the url, size and show flag are registered.
                    Map<String, Object> row = new CommonDbAdapter(mContext, "normalpic").queryRecordById(picId);
                    Map<String, Object> map = new HashMap<>();
                    map.put("sync_id", syncId);
                    map.put("uf_src", url);
                    map.put("uf_show", 1);
                    map.put("width", result.optInt("image-width", 0));
                    map.put("height", result.optInt("image-height", 0));
                    if (row != null) {
                        String[] ll = textOf(row.get("latLng")).split(",");
                        map.put("lat", ll.length > 1 ? ll[0] : "0");
                        map.put("lon", ll.length > 1 ? ll[1] : "0");
                        map.put("uf_date", textOf(row.get("addtime")));
                        map.put("track_id", intOf(row.get("track_id"), 0));
                    }
                    // registerMedia marks normalpic row picId synced before uploadPicPathSuccess
                    // is posted.
                    registerMedia(Constant.URL_UPYUNBACKTOSTORAGE, map, "normalpic", picId, syncId, url, new UpYunCallback() {
                        @Override
                        public void onSuccess(String url, JSONObject result) {
                            postEvent(new PostEvent("uploadPicPathSuccess", String.valueOf(picId)));
                        }

                        @Override
                        public void onFail(String message) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "图片上传失败：" + message);
                        }
                    });
                }

                @Override
                public void onFail(String message) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "图片上传失败：" + message);
                }
            });
        }
    }

    /**
     * UpYun form API as AccountActivity does for the avatar: policy (base64 JSON with bucket,
     * expiration, save-key), signature = md5(policy&secret), file part. The url handed back is
     * Constant.YOUPAI + the saved key.
     */
    private void uploadFileToYun(String path, String saveKey, boolean compress, int quality, Object sign, final UpYunCallback callback) {
        Request<String> request = NoHttp.createStringRequest(Constant.URL_UPYUN, RequestMethod.POST);
        // Policy expiry in epoch seconds, 1800 s after now.
        long expiration = System.currentTimeMillis() / 1000 + 1800;
        String policys = "{\"bucket\":\"" + UPYUN_BUCKET + "\",\"expiration\":" + expiration + ",\"save-key\":\"" + saveKey + "\",\"detect-image-meta\":\"true\"}";
        String policy = Base64.encodeToString(policys.getBytes(), false);
        // The signature is the MD5 of the policy text, an ampersand and the secret.
        String signature = MD5.getMD5(policy + "&" + UPYUN_SECRET);
        request.add("name", "file");
        request.add("policy", policy);
        request.add("signature", signature);
        // Lower-case extension, "" when there is none; it selects the PNG encoder and the MIME
        // type.
        String extension = getExtension(path, "");
        Binary binary;
        if (compress) {
            // Compressed uploads decode the file scaled to fit 1280 by 1280. An unreadable picture
            // fails at once, with no request.
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(path, 1280, 1280);
            if (bitmap == null) {
                callback.onFail("图片无法读取");
                return;
            }
            // PNG files are re-encoded as PNG, and everything else as JPEG at the given quality.
            binary = new QualityBitmapBinary(bitmap, path, extension.equals("png") ? "image/png" : "image/jpeg", quality);
        } else {
            binary = new FileUploadBinary(new File(path), mimeTypeOf(extension));
        }
        request.add("file", binary);
        // The sign lets StopAutoSync cancel this upload.
        request.setCancelSign(sign);
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.get());
                    // Only code 200 counts: the url is YOUPAI plus the relative path in the reply.
                    // Any other code passes the service's message on.
                    if (result.optInt("code") == 200) {
                        callback.onSuccess(Constant.YOUPAI + result.getString("url"), result);
                    } else {
                        callback.onFail(result.optString("message", "上传失败"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks url, fails as "上传失败".
                    callback.onFail("上传失败");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                callback.onFail(response.getException() == null ? "网络错误" : "网络错误：" + response.getException().getMessage());
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Every app-server call goes through here. A reply must hold success and message; otherwise
     * onError gets "数据格式错误".
     */
    private void postToServer(String url, Map<String, Object> params, Object sign, final JsonCallback callback) {
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .url(url)
                .setSign(sign)
                .addParameter(params)
                .builder(JSONObject.class, new OnIsRequestListener<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            int success = jsonObject.getInt("success");
                            String message = jsonObject.getString("message");
                            callback.onResult(success, message, jsonObject);
                        } catch (JSONException e) {
                            callback.onError("数据格式错误");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors carry the exception's message when there is one.
                        callback.onError(e == null || e.getMessage() == null ? "网络错误" : "网络错误：" + e.getMessage());
                    }
                })
                .requestRxNoHttp();
    }

    public void StopAutoSync(int sign) {
        // Cancels by sign both the RxNoHttp calls and the upload queue.
        RxNoHttpUtils.cancel(sign);
        mRequestQueue.cancelBySign(sign);
    }

    public void StopAutoSyncResource() {
        // The flag is set before cancelling, so a chain step that runs afterwards stops instead of
        // starting another upload.
        mStopResource = true;
        StopAutoSync(config.UPLOADPICSIGN);
    }

    // ------------------------------------------------------------------ 轨迹

    /**
     * Track text to biotracks/sync_tracks; posts uploadPathTextSuccess or uploadPathTextFail
     * (value: message).
     */
    public void UploadPathTextToCloud(PathRecord record, int type) {
        // type is sent as the track's cloud type, and success and failure events are posted.
        uploadPathText(record, type, true);
    }

    /**
     * Auto sync at start: every finished, unsynced track, without events.
     */
    public void SyncPath(Activity activity) {
        // The query runs on a worker. Each upload is started on the main thread, and results are
        // not reported.
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PathDbAdapter pathDbAdapter = new PathDbAdapter(mContext);
                List<PathRecord> records = pathDbAdapter.queryRecordByIsUpload(1, 0);
                for (final PathRecord record : records) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadPathText(record, 0, false);
                        }
                    });
                }
            }
        });
    }

    private void uploadPathText(PathRecord record, int type, final boolean notify) {
        // Without notify, a missing track and a failure both pass silently.
        if (record == null) {
            if (notify) {
                postEvent(new PostEvent("uploadPathTextFail", "轨迹不存在"));
            }
            return;
        }
        final int trackId = record.getId();
        // The track row is read again by id; the PathRecord supplies only that id.
        Map<String, Object> track = new CommonDbAdapter(mContext, "track").queryRecordById(trackId);
        if (track == null) {
            if (notify) {
                postEvent(new PostEvent("uploadPathTextFail", "轨迹不存在"));
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Sync id "userId_trackId_addtime", the same form as the media sync ids.
        map.put("sync_id", getUserId() + "_" + trackId + "_" + textOf(track.get("addtime")));
        map.put("type", type);
        map.put("guijiName", textOf(track.get("guijiName")));
        map.put("desc", textOf(track.get("describe")));
        map.put("distance", textOf(track.get("distance")));
        map.put("duration", textOf(track.get("duration")));
        map.put("averagespeed", textOf(track.get("averagespeed")));
        String pathline = textOf(track.get("pathline"));
        String pathFile = textOf(track.get("pathFile"));
        // An empty pathline is built from the GPX file when that file exists.
        if (pathline.isEmpty() && FileUtil.fileExists(pathFile)) {
            pathline = gpxPoints(pathFile);
        }
        map.put("pathline", pathline);
        map.put("stratpoint", textOf(track.get("stratpoint")));
        map.put("endpoint", textOf(track.get("endpoint")));
        map.put("sdate", textOf(track.get("sdate")));
        map.put("edate", textOf(track.get("edate")));
        // Photo points are turned from map coordinates into WGS-84 by gcj02PointsToGps84.
        map.put("picsgps", gcj02PointsToGps84(textOf(track.get("picsgps"))));
        map.put("picspath", textOf(track.get("picspath")));
        map.put("publicOpen", intOf(track.get("publicOpen"), 0));
        // the recorder keeps WGS-84 points (GPX file, start and end); the photo points are map points, turned back above
        map.put("track_gpsarea", "0");
        postToServer(Constant.URL_UPLOADPATHTEXTTOCLOUD, map, mContext, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                if (success == 1) {
                    PathDbAdapter pathDbAdapter = new PathDbAdapter(mContext);
                    // The adapter is opened and closed around this one update.
                    pathDbAdapter.open();
                    pathDbAdapter.UpdateSync(trackId, 1);
                    pathDbAdapter.close();
                    if (notify) {
                        postEvent(new PostEvent("uploadPathTextSuccess", String.valueOf(trackId)));
                    }
                } else if (notify) {
                    postEvent(new PostEvent("uploadPathTextFail", success == -1 ? "您尚未登录，请先登录！" : message));
                }
            }

            @Override
            public void onError(String message) {
                if (notify) {
                    postEvent(new PostEvent("uploadPathTextFail", message));
                }
            }
        });
    }

    /**
     * The points of a recorded track's GPX file as "lat,lon,time,speed,altitude" joined by ';', the
     * form RecordShowActivity reads a cloud track's pathline in.
     */
    private static String gpxPoints(String pathFile) {
        // Reads gpx/trk/trkseg/trkpt and writes each point as "lat,lon,time,speed,ele", e.g.
        // "30.1,120.2,1650,1.5,12". A missing speed gives "" and a missing ele gives "0". A
        // missing element throws, and the points gathered so far are returned.
        StringBuilder out = new StringBuilder();
        try {
            org.dom4j.Element segment = FileUtil.ReaderXml(pathFile).getRootElement().element("trk").element("trkseg");
            for (Object o : segment.elements("trkpt")) {
                org.dom4j.Element point = (org.dom4j.Element) o;
                String speed = point.elementText("speed");
                String ele = point.elementText("ele");
                out.append(out.length() == 0 ? "" : ";").append(point.attributeValue("lat")).append(',')
                        .append(point.attributeValue("lon")).append(',').append(DateUtil.dateToTimestamp(point.elementText("time")))
                        .append(',').append(speed == null ? "" : speed).append(',').append(ele == null ? "0" : ele);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("SyncUtil", "gpx " + pathFile, e);
        }
        return out.toString();
    }

    /** Map (GCJ-02) points "lat,lon[,...]" joined by ';', with lat and lon turned into WGS-84. */
    private static String gcj02PointsToGps84(String points) {
        // Empty text is returned as it is.
        if (points.isEmpty()) {
            return points;
        }
        String[] all = points.split(";");
        for (int i = 0; i < all.length; i++) {
            // The -1 limit keeps empty trailing fields, so extra columns come back unchanged.
            // Points with one field are left alone, and a non-numeric coordinate throws
            // NumberFormatException to the caller.
            String[] items = all[i].split(",", -1);
            if (items.length > 1) {
                double[] wgs = GPSUtil.gcj02_To_Gps84(Double.parseDouble(items[0]), Double.parseDouble(items[1]));
                items[0] = String.valueOf(wgs[0]);
                items[1] = String.valueOf(wgs[1]);
                all[i] = TextUtils.join(",", items);
            }
        }
        return TextUtils.join(";", all);
    }

    // ------------------------------------------------------------------ 本地保存

    /**
     * Inserts a media row (normalpic, resourceVideo, resourceAudio, ...) and returns its key
     * "rowId_addtime", or "" when nothing was stored.
     */
    public String saveResourceFree(Context context, ContentValues values, long addtime, String tableName) {
        // An addtime already in values is kept.
        if (!values.containsKey("addtime")) {
            values.put("addtime", addtime);
        }
        long id = new CommonDbAdapter(context, tableName).createRecord(values);
        // The key is "rowId_addtime"; for example, row 5 with 1650 gives "5_1650". It is "" when
        // the insert gives no positive id.
        return id > 0 ? id + "_" + addtime : "";
    }

    public String saveNormalPicFree(Activity activity, ContentValues values, long addtime) {
        return saveResourceFree(activity, values, addtime, "normalpic");
    }

    /**
     * A picture of a track or point; "" when the same file is held by another track or point, else
     * "rowId_addtime". A stored row of the file that no track or point holds (the callers detach
     * the pictures of a track before saving them again) is attached again.
     */
    public String saveNormalPic(Context context, String picPath, long addtime, String desc, LatLng latLng, int isSync, int trackId, int markId,
                                String address, int isPublic, int isCultivate, String filePath, String identify, String cloudId, String syncId,
                                String relProjectSyncIds, String relRecordSyncIds) {
        if (picPath == null || picPath.equals("")) {
            return "";
        }
        NormalPicDbAdapter dbAdapter = new NormalPicDbAdapter(context);
        dbAdapter.open();
        // The cursor holds the stored rows with this picture path.
        android.database.Cursor cursor = dbAdapter.checkRepeat(picPath);
        boolean exists = cursor != null && cursor.getCount() > 0;
        String free = "";
        // A stored row that neither a track nor a point holds is attached again with
        // UpdatePublic's "column|value" list, such as "track_id|4,mark_id|0", and its key is
        // returned.
        if (exists && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("track_id")) == 0
                && cursor.getInt(cursor.getColumnIndex("mark_id")) == 0) {
            int rowId = cursor.getInt(cursor.getColumnIndex("id"));
            free = rowId + "_" + cursor.getString(cursor.getColumnIndex("addtime"));
            dbAdapter.UpdatePublic("id", rowId, "track_id|" + trackId + ",mark_id|" + markId);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Any existing row ends here; a picture held elsewhere returns "", so no second row is
        // made.
        if (exists) {
            dbAdapter.close();
            return free;
        }
        // A missing position is stored as "0,0".
        String gps = latLng == null ? "0,0" : latLng.latitude + "," + latLng.longitude;
        // isIdentify is 1 when identify has text; the row is inserted with the sync state passed
        // in.
        long id = dbAdapter.createrecord(picPath, addtime, desc, gps, isSync, trackId, markId, 0, identify == null || identify.equals("") ? 0 : 1,
                address, isPublic, isCultivate, filePath, identify, cloudId, syncId, relProjectSyncIds, relRecordSyncIds, 0);
        dbAdapter.close();
        return id > 0 ? id + "_" + addtime : "";
    }

    /**
     * Media added straight to a project (AddMediasToProjectActivity): one row each, linked by the
     * project's sync id; pictures carry the identification.
     */
    public void saveProjectMedias(Activity activity, String paths, ArrayList mediaList, String mType, int projectId, String identJson, String identText) {
        if (mediaList == null || mediaList.size() == 0) {
            return;
        }
        ProjectDbAdapter projectDbAdapter = new ProjectDbAdapter(activity);
        projectDbAdapter.open();
        ProjectRecord projectRecord = projectDbAdapter.queryRecordById(projectId);
        projectDbAdapter.close();
        // A missing project links the media to "".
        String projectSyncId = projectRecord == null ? "" : projectRecord.getSyncId();
        int saved = 0;
        for (Object item : mediaList) {
            // Each item gets its own addtime, which becomes part of its row key.
            long addtime = DateUtil.getUnixCurrentTimeMillis();
            ContentValues values = new ContentValues();
            String tableName;
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                if (imageItem.path == null || imageItem.path.equals("")) {
                    continue;
                }
                tableName = "normalpic";
                values.put("picpath", imageItem.path);
                values.put("latLng", "0,0");
                values.put("describe", identText == null ? "" : identText);
                values.put("identify", identJson == null ? "" : identJson);
                values.put("isIdentify", identJson == null || identJson.equals("") ? 0 : 1);
                values.put("filePath", "");
            } else if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                if (videoItem.filePath == null || videoItem.filePath.equals("")) {
                    continue;
                }
                tableName = "resourceVideo";
                values.put("filePath", videoItem.filePath);
                // Without a cover path, the video path with .mp4 turned into .jpg is used, which
                // is where ComPressVideo writes its cover.
                values.put("cover", videoItem.cover != null ? videoItem.cover : videoItem.filePath.replace(".mp4", ".jpg"));
                // Durations in ms become whole seconds; for example, 12500 gives 12.
                values.put("duration", (int) (videoItem.duration / 1000));
                values.put("width", videoItem.width);
                values.put("height", videoItem.height);
                values.put("size", new File(videoItem.filePath).length());
            } else if (item instanceof AudioItem) {
                AudioItem audioItem = (AudioItem) item;
                if (audioItem.filePath == null || audioItem.filePath.equals("")) {
                    continue;
                }
                tableName = "resourceAudio";
                values.put("filePath", audioItem.filePath);
                values.put("duration", (int) (audioItem.duration / 1000));
                values.put("size", new File(audioItem.filePath).length());
            } else {
                continue;
            }
            values.put("addtime", addtime);
            values.put("isSync", 0);
            values.put("isPublic", 1);
            // Linked only to the project: no record key, and isAddToProject 1.
            values.put("rel_project_sync_ids", projectSyncId);
            values.put("rel_record_sync_ids", "");
            values.put("isAddToProject", 1);
            if (!saveResourceFree(activity, values, addtime, tableName).equals("")) {
                saved++;
            }
        }
        if (saved > 0) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "已添加" + saved + "个" + mType + "到项目");
        }
        // Posted even when nothing was saved.
        postEvent(new PostEvent("updateProjectMedias"));
    }

    /**
     * Deletes the media rows of a deleted record (key "rowId_addTime").
     */
    public void deleteRelativeMedias(Context context, String key) {
        // Rows are matched on the exact key, such as "12_1650".
        String[] args = new String[]{key};
        new CommonDbAdapter(context, "normalpic").delete("rel_record_sync_ids = ?", args);
        new CommonDbAdapter(context, "resourceVideo").delete("rel_record_sync_ids = ?", args);
        new CommonDbAdapter(context, "resourceAudio").delete("rel_record_sync_ids = ?", args);
    }

    /**
     * Media of a record that are already in the cloud stay in the project and album: they lose the
     * link to the record (field = rowKey) and keep the project sync id. The caller deletes the
     * rest.
     */
    public void deleteRelativeSyncId(Activity activity, String field, String rowKey, String projectSyncId, String tableName) {
        ContentValues cv = new ContentValues();
        cv.put(field, "");
        cv.put("rel_project_sync_ids", projectSyncId == null ? "" : projectSyncId);
        cv.put("isAddToProject", 1);
        // Only synced rows (isSync 1) whose field holds rowKey are changed; unsynced ones are left
        // for the caller to delete.
        new CommonDbAdapter(activity, tableName).updateRecordByWhere(field + " = ? and isSync = ?", new String[]{rowKey, "1"}, cv);
    }

    // ------------------------------------------------------------------ 快速记录

    /**
     * The quick-record template ids, from setting(module='quikRecordTplIds') as MainActivity
     * stores the server's "special" ("19", "19,20" or "[19,20]").
     */
    public String[] getQuikRecordTplIds(Context context) {
        List<String> ids = new ArrayList<>();
        List<Map<String, Object>> rows = new CommonDbAdapter(context, "setting").queryRecordListByWhere("module=?", new String[]{"quikRecordTplIds"});
        if (rows != null && rows.size() > 0) {
            // Brackets and quotes are stripped and only all-digit ids are kept; for example,
            // ["19", "x", 20] gives "19" and "20".
            String value = textOf(rows.get(0).get("value")).replace("[", "").replace("]", "").replace("\"", "");
            for (String id : value.split(",")) {
                if (id.trim().matches("\\d+")) {
                    ids.add(id.trim());
                }
            }
        }
        // With no valid id, the default template id is used.
        if (ids.size() == 0) {
            ids.add(String.valueOf(DEFAULT_QUIK_TPL_ID));
        }
        return ids.toArray(new String[0]);
    }

    private List<TplProjectArticle> getQuikRecordTpls(Context context) {
        String[] ids = getQuikRecordTplIds(context);
        ProjectTplDbAdapter dbAdapter = new ProjectTplDbAdapter(context);
        dbAdapter.open();
        // Positions used by getSelectedWhich and chooseType refer to the order of this result.
        List<TplProjectArticle> list = dbAdapter.queryRecordByCondition2("id in  (" + placeholders(ids.length) + ")", ids);
        dbAdapter.close();
        return list;
    }

    /**
     * Index of the chosen quick-record template in the query over getQuikRecordTplIds, kept
     * within the templates present.
     */
    public int getSelectedWhich(Context context) {
        int which = UserPreference.getInstance().getInt(QUIK_RECORD_WHICH, 0);
        int count = getQuikRecordTpls(context).size();
        // A stored position outside the present list, such as after templates were removed, falls
        // back to 0.
        if (which < 0 || which >= count) {
            which = 0;
        }
        return which;
    }

    public int getSelectedQuikRecordTplId(Activity activity) {
        List<TplProjectArticle> list = getQuikRecordTpls(activity);
        int which = getSelectedWhich(activity);
        // With no template rows, the first configured id is returned.
        if (list.size() > which) {
            return list.get(which).getId();
        }
        return parseInt(getQuikRecordTplIds(activity)[0], DEFAULT_QUIK_TPL_ID);
    }

    /**
     * Lets the user pick the quick-record template; posts updateQuikRecordTypeDatas.
     */
    public void chooseType(Context context) {
        final List<TplProjectArticle> list = getQuikRecordTpls(context);
        if (list.size() == 0) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "暂无可用的快速记录模板");
            return;
        }
        List<String> names = new ArrayList<>();
        for (TplProjectArticle tpl : list) {
            // The Chinese name is shown, or the plain name when the Chinese one is empty.
            names.add(TextUtils.isEmpty(tpl.getName_zh()) ? tpl.getName() : tpl.getName_zh());
        }
        new MaterialDialog.Builder(context)
                .title("选择快速记录模板")
                .items(names)
                .itemsCallbackSingleChoice(getSelectedWhich(context), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The position is saved, while the event carries the template id.
                        UserPreference.getInstance().putInt(QUIK_RECORD_WHICH, which);
                        postEvent(new PostEvent("updateQuikRecordTypeDatas", String.valueOf(list.get(which).getId())));
                        return true;
                    }
                })
                .positiveText("确定")
                .negativeText("取消")
                .show();
    }

    /**
     * The pseudo project (id 9999) that quick records of a template belong to.
     */
    public ProjectRecord getQuikRecordProjectRecord(int tplId) {
        ProjectTplDbAdapter dbAdapter = new ProjectTplDbAdapter(mContext);
        dbAdapter.open();
        TplProjectArticle tpl = dbAdapter.queryRecordById(tplId);
        dbAdapter.close();
        String userName = UserPreference.getInstance().getString("username", "");
        ProjectRecord record = new ProjectRecord();
        record.setId(9999);
        record.setTplId(tplId);
        // The title falls back to "快速记录" when the template or its Chinese name is missing.
        record.setTitle(tpl != null && !TextUtils.isEmpty(tpl.getName_zh()) ? tpl.getName_zh() : "快速记录");
        record.setTplName(tpl != null ? tpl.getName_zh() : "");
        record.setTpl_name_en(tpl != null ? tpl.getName() : "");
        // The sync id is the prefix followed by the template id.
        record.setSyncId(QUIK_PROJECT_SYNC_PREFIX + tplId);
        // Type 3 is the private type in localTypeToCloud's mapping.
        record.setType(3);
        // Founder names the current user, so the join check in addAndUpdateProjectComon treats the
        // project as the user's own.
        record.setFounder(userName + "@%@" + getUserId());
        record.setUnit("");
        record.setRemarks("");
        record.setBindIdentifier(0);
        record.setProjectCover("");
        record.setProjectCloudCover("");
        record.setIsupload(1);
        record.setAddtime(DateUtil.getUnixCurrentTimeMillis());
        return record;
    }

    /**
     * Opens the record form for a quick record; isTrailer uses the mark-point template (19)
     * instead of the chosen quick template.
     */
    public void openQuikRecordPage(Context context, ArrayList<ImageItem> images, int audioType, boolean isTrailer) {
        // A trailer uses the default id, an activity uses the chosen template, and any other
        // context takes the first configured id.
        int tplId = isTrailer ? DEFAULT_QUIK_TPL_ID : (context instanceof Activity ? getSelectedQuikRecordTplId((Activity) context) : parseInt(getQuikRecordTplIds(context)[0], DEFAULT_QUIK_TPL_ID));
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(context);
        templates.open();
        TplProjectArticle tpl = templates.queryRecordById(tplId);
        templates.close();
        // the form saves into the template's table, which nothing else makes before the quick list is shown
        if (tpl != null && !new CommonDbAdapter(context, tpl.getName()).checkISExist(tpl.getName())) {
            DataUtil.DbRecordCreateSql(tpl.getName(), tpl.getFields());
        }
        Intent intent = new Intent();
        intent.setClassName(context, RECORD_PAGE);
        intent.putExtra("mode", config.ADDNEW_MODE);
        intent.putExtra("TplId", tplId);
        intent.putExtra("projectId", 9999);
        intent.putExtra("isObservation", 1);
        intent.putExtra("takePhotoImages", images);
        intent.putExtra("audioType", audioType);
        intent.putExtra("OpenListPage", false);
        // Starting an activity from a context that is not an activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startQuikRecordListActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, QUIK_RECORD_LIST_PAGE);
        activity.startActivity(intent);
    }

    /**
     * True when the speech list holds examples for the template (voice entry).
     */
    public boolean checkHasSpeechExamples(Context context, int tplId) {
        // Counts the speechList rows for this template.
        return new CommonDbAdapter(context, "speechList").getCount("speech_tpl = ?", new String[]{String.valueOf(tplId)}) > 0;
    }

    // ------------------------------------------------------------------ 图片识别

    /**
     * Sends the picture (at most 640 px) to the recognition service; posts
     * RecognizePicListSuccess with the JSONArray vRetrievalInfo ({sLabel, sLatin, dProb,
     * sImgUrl, sBaikeUrl}) or RecognizePicListFail (value: message).
     */
    public void startRecognize(String path, Activity activity, final RecordIdentityViewModView view) {
        // Offline gives RecognizePicListFail without a request.
        if (!NetworkUtils.isConnected()) {
            postEvent(new PostEvent("RecognizePicListFail", "网络不可用"));
            return;
        }
        // The picture is decoded to fit 640 by 640, then encoded as JPEG at quality 85 and sent as
        // base64 text.
        Bitmap bitmap = path == null ? null : BitmapUtil.getBitmapFromFile(path, 640, 640);
        if (bitmap == null) {
            postEvent(new PostEvent("RecognizePicListFail", "图片无法读取"));
            return;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        Map<String, Object> map = new HashMap<>();
        map.put("image", Base64.encodeToString(out.toByteArray(), false));
        map.put("limit", 10);
        // The sign is config.UPLOADPIC_TO_RECOGNIZE, so StopAutoSync with that value cancels
        // recognition.
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .url(Constant.URL_TPICQUERY)
                .setSign(Integer.valueOf(config.UPLOADPIC_TO_RECOGNIZE))
                .addParameter(map)
                .builder(JSONObject.class, new OnIsRequestListener<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // vRetrievalInfo is read at the top level, or failing that under data.
                        JSONArray info = jsonObject.optJSONArray("vRetrievalInfo");
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (info == null && data != null) {
                            info = data.optJSONArray("vRetrievalInfo");
                        }
                        if (info != null && info.length() > 0) {
                            postEvent(new PostEvent("RecognizePicListSuccess", info));
                        } else {
                            postEvent(new PostEvent("RecognizePicListFail", "暂无结果"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error gives "识别失败", whatever its cause.
                        postEvent(new PostEvent("RecognizePicListFail", "识别失败"));
                    }
                })
                .requestRxNoHttp();
    }

    /**
     * The recognition items as the suggestion maps RecordIdentityViewModView shows: sLabel,
     * sLatin, dProb (Double), imgCover, baike_url, Checked.
     */
    public List<Map<String, Object>> getRecognizeBeanList(JSONArray vRetrievalInfo) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (vRetrievalInfo == null) {
            return list;
        }
        for (int i = 0; i < vRetrievalInfo.length(); i++) {
            // Items that are not objects are skipped.
            JSONObject item = vRetrievalInfo.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("sLabel", item.optString("sLabel", ""));
            map.put("sLatin", item.optString("sLatin", ""));
            map.put("dProb", item.optDouble("dProb", 0d));
            // Each field takes the service's key first and falls back to the local key; for
            // example, imgCover comes from sImgUrl, else from imgCover.
            map.put("imgCover", item.optString("sImgUrl", item.optString("imgCover", "")));
            map.put("baike_url", item.optString("sBaikeUrl", item.optString("baike_url", "")));
            map.put("Checked", false);
            list.add(map);
        }
        return list;
    }

    /**
     * Local species rows (SpeciesAdapter.queryRecordByLike) as suggestion maps.
     */
    public List<Map<String, Object>> getNewRecognizeBeanList(List mapList) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (mapList == null) {
            return list;
        }
        for (Object o : mapList) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map row = (Map) o;
            Map<String, Object> map = new HashMap<>();
            map.put("sLabel", row.get("sLabel") == null ? "" : String.valueOf(row.get("sLabel")));
            map.put("sLatin", row.get("sLatin") == null ? "" : String.valueOf(row.get("sLatin")));
            // dProb is -1 when the row has no number, which sets local rows apart from service
            // results that carry a probability.
            map.put("dProb", row.get("dProb") instanceof Number ? ((Number) row.get("dProb")).doubleValue() : -1d);
            map.put("imgCover", row.get("imgCover") == null ? "" : String.valueOf(row.get("imgCover")));
            map.put("baike_url", row.get("baike_url") == null ? "" : String.valueOf(row.get("baike_url")));
            // id is copied as it is, null when absent.
            map.put("id", row.get("id"));
            map.put("Checked", false);
            list.add(map);
        }
        return list;
    }

    /**
     * Fills the identification view with the best suggestion and lists all of them.
     */
    public void RecognizePicListSuccess(List<Map<String, Object>> recognizeBeanList, JSONArray vRetrievalInfo, RecordIdentityViewModView view) {
        if (view == null) {
            return;
        }
        // With no suggestions the view changes its layout and shows "暂无结果".
        if (recognizeBeanList == null || recognizeBeanList.size() == 0) {
            view.changeLayout(1);
            view.noResult("暂无结果");
            return;
        }
        Map<String, Object> top = recognizeBeanList.get(0);
        // The best suggestion becomes "latin|label|prob", e.g. "Passer montanus|麻雀|0.93", written
        // with id "0" and level 0.
        String identText = top.get("sLatin") + "|" + top.get("sLabel") + "|" + top.get("dProb");
        IdentityUpdateMethod("0", 0, identText, recognizeBeanList, view);
    }

    /**
     * Writes an identification into the view (identifier = current user, today). A list of
     * suggestions is shown with the matching one checked; an empty list hides them; null keeps
     * them.
     */
    public void IdentityUpdateMethod(String identId, int level, String identText, List<Map<String, Object>> recognizeBeanList, RecordIdentityViewModView view) {
        if (view == null) {
            return;
        }
        String userid = UserPreference.getInstance().getString("userid", "0");
        String mytruename = UserPreference.getInstance().getString("usertruename", null);
        String myusername = UserPreference.getInstance().getString("username", "");
        // The real name is shown when it is set, else the user name.
        String nowusername = (mytruename != null && !mytruename.equals("")) ? mytruename : myusername;
        String TIME = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMD);
        view.updateIdentView(identId == null ? "0" : identId, level, userid, nowusername, TIME, "1", "0", "0", identText == null ? "" : identText);
        // null leaves the suggestion list as it was; an empty list hides it.
        if (recognizeBeanList == null) {
            return;
        }
        if (recognizeBeanList.size() == 0) {
            view.hideLabel();
            return;
        }
        int checked = 0;
        for (int i = 0; i < recognizeBeanList.size(); i++) {
            Map<String, Object> bean = recognizeBeanList.get(i);
            // The suggestion whose "latin|label" begins identText is checked; when none matches,
            // the first one is.
            if (identText != null && identText.startsWith(bean.get("sLatin") + "|" + bean.get("sLabel"))) {
                checked = i;
                break;
            }
        }
        for (int i = 0; i < recognizeBeanList.size(); i++) {
            recognizeBeanList.get(i).put("Checked", i == checked);
        }
        // The view gets a copy of the list.
        view.initTagFlowLayout(new ArrayList<>(recognizeBeanList));
    }

    // ------------------------------------------------------------------ 记录列表

    /**
     * Fills a local record row of item_record_list_2 from the fields whose template style is
     * row11..row32 and avatar; a value "a,b" of row11/21/31 fills the row's second line too.
     */
    public void getRecordListItemStyle(Map<String, Object> itemData, Map<String, Object> fieldNameByViewStyle, int tplId, BaseViewHolder holder) {
        // Each field's template entry may be a JSONObject or a Map with style and data; the first
        // field met for a style wins that style.
        Map<String, String> fieldByStyle = new HashMap<>();
        Map<String, String> dataByField = new HashMap<>();
        if (fieldNameByViewStyle != null) {
            for (Map.Entry<String, Object> e : fieldNameByViewStyle.entrySet()) {
                String style = "";
                String data = "";
                if (e.getValue() instanceof JSONObject) {
                    style = ((JSONObject) e.getValue()).optString("style", "");
                    data = ((JSONObject) e.getValue()).optString("data", "");
                } else if (e.getValue() instanceof Map) {
                    style = textOf(((Map) e.getValue()).get("style"));
                    data = textOf(((Map) e.getValue()).get("data"));
                }
                if (!style.equals("") && !fieldByStyle.containsKey(style)) {
                    fieldByStyle.put(style, e.getKey());
                }
                dataByField.put(e.getKey(), data);
            }
        }
        int[][] rowIds = {{R.id.row11, R.id.row12}, {R.id.row21, R.id.row22}, {R.id.row31, R.id.row32}};
        for (int r = 0; r < 3; r++) {
            String first = styleValue(itemData, fieldByStyle, dataByField, "row" + (r + 1) + "1");
            String second = styleValue(itemData, fieldByStyle, dataByField, "row" + (r + 1) + "2");
            // A single value "A,B" fills both lines of a row whose second style is empty, giving
            // "A" and "B".
            if (second.equals("") && first.split(",").length > 1) {
                second = first.split(",")[1];
                first = first.split(",")[0];
            }
            // Row 1 falls back to "记录 " plus the id; row 3 falls back to addTime, read as seconds,
            // shown as date and time.
            if (first.equals("") && r == 0) {
                first = "记录 " + textOf(itemData.get("id"));
            }
            if (first.equals("") && r == 2) {
                long addTime = parseLong(textOf(itemData.get("addTime")), 0);
                first = addTime > 0 ? DateUtil.GetcueDate(addTime * 1000L, DateUtil.FORMAT_YMDHM) : "";
            }
            holder.setText(rowIds[r][0], first);
            // The second line is shown only when it has text.
            holder.setGone(rowIds[r][1], !second.equals(""));
            holder.setText(rowIds[r][1], second);
        }
        String cover = "";
        String avatarField = fieldByStyle.get("avatar");
        // The avatar field's first media path is used; failing that, any value whose first path
        // ends in .jpg, .jpeg or .png is used.
        if (avatarField != null) {
            cover = firstMediaPath(textOf(itemData.get(avatarField)));
        }
        if (cover.equals("")) {
            for (Map.Entry<String, Object> e : itemData.entrySet()) {
                String path = firstMediaPath(textOf(e.getValue()));
                String lower = path.toLowerCase();
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                    cover = path;
                    break;
                }
            }
        }
        ImageView avatar = holder.getView(R.id.avatar);
        if (avatar != null) {
            if (cover.equals("")) {
                avatar.setImageResource(R.drawable.ic_banner_default27);
            } else {
                // Cloud urls get the "!236" suffix; local paths load as they are.
                Glide.with(avatar.getContext()).load(cover.contains("http://") ? cover + "!236" : cover).into(avatar);
            }
        }
    }

    private String styleValue(Map<String, Object> itemData, Map<String, String> fieldByStyle, Map<String, String> dataByField, String style) {
        String field = fieldByStyle.get(style);
        // A style with no field, or a field with no value, gives "".
        if (field == null || itemData.get(field) == null) {
            return "";
        }
        return displayValue(textOf(itemData.get(field)), dataByField.get(field));
    }

    /**
     * Option codes ("XZ-宣城|BZ-宿州") become their labels; an identification (the view's JSON
     * list) becomes its name; media lists give nothing.
     */
    private String displayValue(String value, String data) {
        if (value.equals("")) {
            return "";
        }
        if (value.startsWith("[")) {
            try {
                JSONArray arr = new JSONArray(value);
                // A nine-element array is an identification: element 8 holds "latin|label|...",
                // and the label is preferred, so "Passer montanus|麻雀|0.93" gives "麻雀".
                if (arr.length() == 9) {
                    String[] names = arr.optString(8, "").split("\\|");
                    if (names.length > 1 && !names[1].equals("")) {
                        return names[1];
                    }
                    return names.length > 0 ? names[0] : "";
                }
                // Other arrays are joined with "、"; text that is not valid JSON shows as it is.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < arr.length(); i++) {
                    if (sb.length() > 0) {
                        sb.append("、");
                    }
                    sb.append(arr.optString(i));
                }
                return sb.toString();
            } catch (JSONException e) {
                return value;
            }
        }
        // A media list gives "", so no path is shown as text.
        if (value.contains("|") && !firstMediaPath(value).equals("")) {
            return "";
        }
        // Codes become labels from data; for example, the value "XZ,BZ" with data "XZ-宣城|BZ-宿州"
        // gives "宣城,宿州". Unknown codes stay as they are.
        if (data != null && data.contains("-")) {
            Map<String, String> labels = new HashMap<>();
            for (String option : data.split("\\|")) {
                int dash = option.indexOf('-');
                // Options without a dash, or starting with one, are ignored.
                if (dash > 0) {
                    labels.put(option.substring(0, dash), option.substring(dash + 1));
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String code : value.split(",")) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(labels.containsKey(code) ? labels.get(code) : code);
            }
            return sb.toString();
        }
        return value;
    }

    private String firstMediaPath(String value) {
        if (value == null || !value.contains("|")) {
            return "";
        }
        // Takes the first item's path before "|"; for example, "/a/b.jpg|3_16,/a/c.jpg|4_17" gives
        // "/a/b.jpg". A path without "/" gives "".
        String path = value.split(",")[0].split("\\|")[0];
        return path.contains("/") ? path : "";
    }

    // ------------------------------------------------------------------ 消息徽章

    /**
     * Stores the unread count of one notice type (131073 评论, 131074 点赞, 131075 加入,
     * 131076 鉴定, 131077 通知) in badge_number.
     */
    public void setBadgeNumber(Context context, int badgeType, int count) {
        ContentValues cv = new ContentValues();
        cv.put("type", badgeType);
        // Negative counts are stored as 0.
        cv.put("count", Math.max(0, count));
        cv.put("display_mode", 1);
        CommonDbAdapter badgeDb = new CommonDbAdapter(context, "badge_number");
        // Updates the type's row, and inserts a new one when the update changes no row.
        if (badgeDb.updateRecord("type", badgeType, cv) == 0) {
            new CommonDbAdapter(context, "badge_number").createRecord(cv);
        }
    }

    /**
     * Unread counts from jpush/message_count into the badges; posts updateBadgeNum.
     */
    public void getMessageCount(final Activity activity) {
        if (config.loginSuccessStatus() != 1) {
            return;
        }
        postToServer(Constant.URL_GETMESSAGESTATUSCOUNT, new HashMap<String, Object>(), activity, new JsonCallback() {
            @Override
            public void onResult(int success, String message, JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if (success != 1 || data == null) {
                    return;
                }
                // The five keys map in order to the types 131073 through 131077.
                String[] keys = {"comment", "like", "join", "ident", "notice"};
                for (int i = 0; i < keys.length; i++) {
                    // Counts are stored through mContext, not through the activity.
                    setBadgeNumber(mContext, 131073 + i, data.optInt(keys[i], 0));
                }
                postEvent(new PostEvent("updateBadgeNum"));
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "getMessageCount: " + message);
            }
        });
    }

    // ------------------------------------------------------------------ 界面工具

    public void setTextBoldAndSize(int sizeSp, boolean bold, TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // Fake bold thickens the glyphs on the paint without switching to a bold typeface.
        textView.getPaint().setFakeBoldText(bold);
        textView.invalidate();
    }

    public void setViewMargin(View view, int left, int top, int right, int bottom) {
        // Views without margin layout params are left as they are.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    public void removeViewFormParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Sizes a video thumbnail to the width available, keeping the picture's ratio; portrait
     * pictures are kept no taller than they are wide.
     */
    public void changeVideoSize2(Context context, ImageView imageView, int width, int height, Bitmap bitmap) {
        if (imageView == null || width <= 0 || height <= 0) {
            return;
        }
        // The parent's width is used once it is laid out; before layout it is 0, and the screen
        // width minus 30 dp is used instead.
        int maxWidth = imageView.getParent() instanceof View ? ((View) imageView.getParent()).getWidth() : 0;
        if (maxWidth <= 0) {
            maxWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(context, 30);
        }
        int viewWidth;
        int viewHeight;
        // Landscape fills the width, so 1920x1080 in 1000 px gives 1000x562; portrait is capped to
        // a square height, so 720x1280 gives 562x1000. Integer division truncates.
        if (width >= height) {
            viewWidth = maxWidth;
            viewHeight = maxWidth * height / width;
        } else {
            viewHeight = Math.min(maxWidth * height / width, maxWidth);
            viewWidth = viewHeight * width / height;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Without layout params the size is not applied.
        if (params != null) {
            params.width = viewWidth;
            params.height = viewHeight;
            imageView.setLayoutParams(params);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Loads the picture and reports its size on the main thread (720 x 1280 when it fails).
     */
    public void getImageWidHeig(Context context, String url, final GetImageData getImageData) {
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide calls back on the main thread.
                getImageData.sendData(resource.getWidth(), resource.getHeight());
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                getImageData.sendData(720, 1280);
            }
        });
    }

    // ------------------------------------------------------------------ 视频

    /**
     * No real compression: the video is copied into video/compress_temp/ and its first frame
     * saved next to it as the .jpg cover. The result (off the main thread) holds
     * compressVideoIndex, compressVideoPath, compressVideoCover, compressVideoWidth,
     * compressVideoHeight.
     */
    public void ComPressVideo(Activity activity, final String path, final int index, final AsyncCompressResult<Map<String, Object>> asyncCompressResult) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String dir = config.defaultVideoPath + "compress_temp/";
                FileUtil.initDirectory(dir);
                String name = "compress_" + System.currentTimeMillis();
                String outPath = dir + name + ".mp4";
                String coverPath = dir + name + ".jpg";
                // If the copy fails, the original video is used and its cover is written next to
                // it, with .mp4 turned into .jpg.
                if (!copyFile(path, outPath)) {
                    outPath = path;
                    coverPath = path.replace(".mp4", ".jpg");
                }
                int width = 0;
                int height = 0;
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Metadata and the frame are read from the source file.
                    retriever.setDataSource(path);
                    frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                    height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                    int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
                    // A rotation of 90 or 270 swaps width and height to match the picture as
                    // shown; for example, 1920x1080 rotated 90 gives 1080x1920.
                    if (rotation == 90 || rotation == 270) {
                        int w = width;
                        width = height;
                        height = w;
                    }
                } catch (RuntimeException e) {
                    Log.d(TAG, "ComPressVideo: " + e.getMessage());
                } finally {
                    // release can throw; the exception is ignored so the result is still returned.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // Without a frame, a dark grey picture of the video's size, or 480x360, becomes
                // the cover.
                if (frame == null) {
                    frame = Bitmap.createBitmap(width > 0 ? width : 480, height > 0 ? height : 360, Bitmap.Config.RGB_565);
                    frame.eraseColor(Color.DKGRAY);
                }
                // Unknown sizes are taken from the frame.
                if (width <= 0 || height <= 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                }
                // A failed cover write is only logged; the result still names the cover path.
                try (OutputStream out = new FileOutputStream(coverPath)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } catch (IOException e) {
                    Log.d(TAG, "ComPressVideo cover: " + e.getMessage());
                }
                Map<String, Object> result = new HashMap<>();
                result.put("compressVideoIndex", index);
                result.put("compressVideoPath", outPath);
                result.put("compressVideoCover", coverPath);
                result.put("compressVideoWidth", width);
                result.put("compressVideoHeight", height);
                // Called on the worker thread, not the main thread.
                asyncCompressResult.returnResult(result);
            }
        });
    }

    // ------------------------------------------------------------------ 内部工具

    private void postEvent(final PostEvent event) {
        // Every event is posted on the main thread, whatever thread the result arrived on.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    private String getUserId() {
        // The stored user id, or "0" when there is none.
        return UserPreference.getInstance().getString("userid", "0");
    }

    private static String getExtension(String path, String def) {
        // No dot, or a dot only in a folder name, gives def; for example, "/a.b/c" gives def and
        // "/x/y.JPG" gives "jpg".
        if (path == null || path.lastIndexOf('.') < 0 || path.lastIndexOf('.') < path.lastIndexOf('/')) {
            return def;
        }
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase();
    }

    private static String mimeTypeOf(String extension) {
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "aac":
                return "audio/aac";
            case "amr":
                return "audio/amr";
            default:
                // Any other extension is sent as generic binary data.
                return "application/octet-stream";
        }
    }

    private static String textOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String numberText(Object value) {
        // null or "" becomes "0".
        return value == null || String.valueOf(value).equals("") ? "0" : String.valueOf(value);
    }

    /**
     * Numbers are truncated, and text is trimmed and parsed; for example, 3.9 gives 3, " 12 "
     * gives 12 and "abc" gives def.
     */
    private static int intOf(Object value, int def) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? def : parseInt(String.valueOf(value), def);
    }

    private static int parseInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Unparsable text gives 0; callers pass textOf results, which are not null.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Values above 10^11 are taken as milliseconds, so 150000000000 gives 150000000; smaller
     * values pass through as seconds.
     */
    private static long toSeconds(Object time) {
        long t = parseLong(textOf(time), 0);
        return t > 100000000000L ? t / 1000 : t;
    }

    /** Local project type (1 team, 2 public, 3 private) as the cloud proj_type. */
    private static int localTypeToCloud(int type) {
        // Any other value, 0 included, maps to the private type.
        return type == 1 ? config.PROJECT_TYPE_TEAM : type == 2 ? config.PROJECT_TYPE_PUBLIC : config.PROJECT_TYPE_PRIVATE;
    }

    /**
     * For example, 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Returns false when the source is not a file or the copy throws.
     */
    private static boolean copyFile(String from, String to) {
        if (from == null || !new File(from).isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An upload part read from a file as it is. */
    private static class FileUploadBinary extends BasicBinary {
        private final File mFile;

        FileUploadBinary(File file, String mimeType) {
            super(file.getName(), mimeType);
            mFile = file;
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return new FileInputStream(mFile);
        }

        @Override
        public long getBinaryLength() {
            return mFile.length();
        }
    }

    /** An upload part from a scaled picture, encoded with the quality asked for. */
    private static class QualityBitmapBinary extends BasicBinary {
        private final byte[] mBytes;

        QualityBitmapBinary(Bitmap bitmap, String fileName, String mimeType, int quality) {
            super(new File(fileName).getName(), mimeType);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            boolean png = "image/png".equals(mimeType);
            // PNG ignores quality; a quality outside 1..100 becomes 90.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : 90, out);
            // Encoded once in the constructor, so the length is known before sending.
            mBytes = out.toByteArray();
        }

        @Override
        protected InputStream getInputStream() {
            return new java.io.ByteArrayInputStream(mBytes);
        }

        @Override
        public long getBinaryLength() {
            return mBytes.length;
        }
    }
}
