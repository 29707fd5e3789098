/*
 * Turns each loosely typed row map into display text through getString and getInt, which never
 * return null and fall back to an empty string or 0, so a missing or malformed column does not
 * stop the bind. The founder id is compared with the user id given at construction to label the
 * user's own projects, and taps on the five action buttons go to the BaseQuickAdapter child-click
 * listener.
 */
package com.dranono.android.kunappcollect.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;

import java.util.Map;

/**
 * One row of the user's local projects (a row map of the "project" table): cover, title,
 * template, founder, counts and upload state, with the add-record, add-media, voice, QR-code and
 * cloud-detail buttons.
 */
public class ProjectListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    /**
     * Current user's id, compared with the id part of the Founder column.
     */
    private String mUserId;

    public ProjectListAdapter(int layoutResId, String userId) {
        super(layoutResId, null);
        mUserId = userId;
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        int type = getInt(item, "type");
        boolean uploaded = getInt(item, "isupload") == 1;

        helper.setText(R.id.title, getString(item, "title"));
        helper.setText(R.id.tplName, getString(item, "tplName"));

        String typeText;
        // Type 1 is a team project, 2 a public one, and any other value, including a missing type
        // read as 0, a private one.
        if (type == 1) {
            typeText = "团队项目";
        } else if (type == 2) {
            typeText = "公共项目";
        } else {
            typeText = "私人项目";
        }
        String[] founder = getString(item, "Founder").split("@%@");
        // Founder is read as name@%@userId: name@%@7 with user id 7 shows 我创建的, while any other
        // id, or a value without @%@, shows name.
        boolean isMine = founder.length > 1 && founder[1].equals(mUserId);
        String founderName = isMine ? "我创建的" : founder[0];
        String addTime = getString(item, "addtime");
        String timeText = "";
        // A missing addtime reads as an empty string, which parseLong rejects, so the time part is
        // dropped and the line becomes name · type.
        try {
            timeText = " · " + GetTimeAgo.getTimeAgo(Long.parseLong(addTime)) + "创建";
        } catch (NumberFormatException e) {
            timeText = "";
        }
        helper.setText(R.id.projectInfo, founderName + timeText + " · " + typeText);
        helper.setText(R.id.recordNums, "记录 " + getInt(item, "recordNums"));
        helper.setText(R.id.photoNums, "图片 " + getInt(item, "photo_number"));

        if (uploaded) {
            helper.setText(R.id.uploadStatus, "已上传");
            helper.setTextColor(R.id.uploadStatus, mContext.getResources().getColor(R.color.btnPrimary));
        } else {
            helper.setText(R.id.uploadStatus, "未上传");
            helper.setTextColor(R.id.uploadStatus, mContext.getResources().getColor(R.color.color_red));
        }
        // The cloud page and the join QR code only exist for a project that is on the server; a
        // private project cannot be joined.
        helper.setGone(R.id.checkCloud, uploaded);
        helper.setGone(R.id.erweimaBtn, uploaded && type != 3);

        String projectCover = getString(item, "projectCover");
        String projectCloudCover = (String) item.get("projectCloudCover");
        Object cover;
        // A local cover is used when the text before the first | names an existing file, with
        // empty, 0 and |0 meaning none; otherwise a non-empty cloud cover URL, and last the
        // default banner.
        if (!projectCover.equals("") && !projectCover.equals("0") && !projectCover.equals("|0")
                && FileUtil.fileExists(projectCover.split("\\|")[0])) {
            cover = projectCover.split("\\|")[0];
        } else if (projectCloudCover != null && !projectCloudCover.equals("")) {
            cover = projectCloudCover;
        } else {
            cover = R.drawable.ic_banner_default2;
        }
        GlideApp.with(mContext)
                .load(cover)
                .centerCrop()
                .error(R.drawable.ic_banner_default2)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) helper.getView(R.id.projectCover));

        helper.addOnClickListener(R.id.addBtn)
                .addOnClickListener(R.id.addPhotosBtn)
                .addOnClickListener(R.id.speechBtn)
                .addOnClickListener(R.id.erweimaBtn)
                .addOnClickListener(R.id.checkCloud);
    }

    private static String getString(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Numbers are truncated by intValue, digit strings are parsed, and null or unparsable values
     * give 0; for example 3.7 gives 3, "12" gives 12 and "abc" gives 0.
     */
    private static int getInt(Map<String, Object> item, String key) {
        Object value = item.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
