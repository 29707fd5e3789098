/*
 * Gathers the addresses the app calls over HTTP as public static final String constants. A few are
 * fixed absolute URLs for outside search, image-recognition and cloud-storage services. The rest
 * are built by concatenating a path onto one of three host bases or onto a separate recognition
 * base, so editing a base moves every endpoint derived from it. Many values end in "/", "id/",
 * "tpl/", "type/" or "?", and the caller finishes them by appending an id, a further segment or a
 * query string. Each value is a compile-time constant, so javac inlines it into the classes that
 * read it, and those classes must be recompiled after any change here.
 */
package com.dranono.android.kunappcollect.config;

/**
 * 常量集合
 */
public class Constant {
    //腾讯搜索
    public static final int VISBLETHRESHOLD = 2;
    /**
     * A fixed absolute query endpoint that is not built from any host base below, so changing
     * HOST1, HOST2 or HOST3 leaves it untouched; it carries no trailing slash or "?", so it is
     * used exactly as written.
     */
    public static final String URL_TPICQUERY = "https://tar.qq.com/api_v2/query";
    //百度图片识别
    public static final String URL_BAIDUACCESSTOKEN = "https://aip.baidubce.com/oauth/2.0/token?";
    /**
     * Also absolute and used whole. The token address just above it ends in "?", so the query
     * string a caller builds is appended to it with no extra separator.
     */
    public static final String URL_BAIDUPICRECOGNIZE = "https://aip.baidubce.com/api/v1/solution/direct/imagerecognition/combination";
    //又拍对接
    public static final String URL_UPYUN = "http://v0.api.upyun.com/kuncloud?";
    /**
     * Base for most endpoints in this class. Every host base ends in "/", so the paths joined onto
     * it start without one: HOST1 + "appact/login" gives the base followed directly by
     * appact/login. Adding a leading slash to a path would produce a double slash, and dropping
     * the trailing slash here would merge the path into the host part of every derived URL.
     * Id-style endpoints build on the same rule: URL_GETSHAREDETAIL + "42" yields HOST1 +
     * "share/get_share_info/id/42".
     */
    public static final String HOST1 = "http://api.collector.example/";
    /**
     * Base for the collection and track sync and delete endpoints, the map data endpoint and the
     * album open and close views. The matching read endpoints, such as the collection list,
     * collection detail and track list, use HOST1 instead, so the two sides point at different
     * servers if these bases are ever given different values.
     */
    public static final String HOST2 = "http://api.collector.example/";
    /**
     * Base for record templates, the field pool, records, projects and their photo, video and
     * audio lists, user activities and affairs. HOST1, HOST2 and HOST3 hold the same string here,
     * so every derived URL currently lands on one server whichever base it names. The batch
     * identify and accept endpoints under project/ use HOST1, not this base. URL_UPIDENTIFY and
     * URL_POSTALBLUMDATA resolve to the identical album/photo_ident address.
     * URL_GETACTIVITYDETAILINFO and URL_GETACTIVITYDETAIL share the active_load action but sit
     * under different prefixes.
     */
    public static final String HOST3 = "http://api.collector.example/";
    /**
     * A media base with no trailing slash, unlike the host bases, so any path appended to it must
     * begin with "/". For example, YOUPAI + "/a.jpg" gives a well-formed address, while YOUPAI +
     * "a.jpg" would run the file name into the host name.
     */
    public static final String YOUPAI = "http://cloudfile.media.example";

    //识别服务器
    public static final String SERVER = "http://api.collector.example/species/recognition/id/";
    /**
     * Each recognition endpoint is SERVER plus a numeric path segment and "/act/", with the number
     * passed through exactly as written. SERVER is its own absolute base, so edits to HOST1, HOST2
     * or HOST3 do not move these three endpoints.
     */
    public static final String URL_KSYZJ = SERVER + "252/act/";
    /**
     * Same shape as the endpoint above with a different numeric segment. Adding another target
     * means repeating SERVER + number + "/act/" so that the trailing slash stays in place for the
     * caller's suffix.
     */
    public static final String URL_ZGCJDY = SERVER + "249/act/";
    /**
     * The last recognition endpoint. Like the other two, it is incomplete until the caller appends
     * a segment after the trailing slash, so a value such as URL_GSYSHH + "x" places x directly
     * after act/.
     */
    public static final String URL_GSYSHH = SERVER + "254/act/";


    //用户登录（用户登录地址）
    public static final String URL_LOGIN = HOST1 + "appact/login";
    //用户注册（用户注册）
    public static final String URL_REG = HOST1 + "appact/reg";
    //用户退出（用户退出）
    public static final String URL_EXIT = HOST1 + "appact/loginout";
    //获取用户通知数量（获取用户通知数量）
    public static final String URL_NOTIFICATION = HOST1 + "appact/get_notify";
    //获取用户通知（获取用户通知）
    public static final String URL_GETNOTIFICATIONLIST = HOST1 + "appact/get_notify_list";
    //获取其他用户通用信息（获取某个用户的通用信息）
    public static final String URL_GETUSERINFO = HOST1 + "appact/get_userinfo";
    //修改个人信息（修改个人信息）
    public static final String URL_SETUSERINFO = HOST1 + "member/ajax_set";
    //修改密码（修改密码）
    public static final String URL_SETPASSWORD = HOST1 + "member/ajax_setpass";
    //旧密码找回（旧密码找回）
    public static final String URL_RESETPASS = HOST1 + "member/ajax_resetpass";
    //信息认证（认证信息）
    public static final String URL_AUTH = HOST1 + "member/ajax_auth";
    //用户绑定标签（用户绑定标签）
    public static final String URL_BINDLABEL = HOST1 + "appact/user_bind_label";
    //用户头像上传（用户头像上传）
    public static final String URL_AVATARUPLOAD = HOST1 + "member/appavatar_upload";
    //又拍图片回传
    public static final String URL_UPYUNBACKTOSTORAGE = HOST1 + "public/upload_back";
    //又拍视频回传
    public static final String URL_UPYUNBACKTOSTORAGEVIDEO = HOST1 + "public/upload_video_back";
    //又拍音频回传
    public static final String URL_UPYUNBACKTOSTORAGEAUDIO = HOST1 + "public/upload_audio_back";


    //发布状态到分享页（发布状态到分享页）
    public static final String URL_UPLOADALLTOSHARE = HOST1 + "share/add_share";
    //获取针对用户的动态列表（获取针对用户的动态列表）
    public static final String URL_GETSHARELIST = HOST1 + "share/get_share_list";
    //动态详情（获取动态详情）
    public static final String URL_GETSHAREDETAIL = HOST1 + "share/get_share_info/id/";
    //删除自己的动态（删除自己的动态）
    public static final String URL_DELETESHAREDETAIL = HOST1 + "share/share_del";
    //发布状态评论（发布状态评论）
    public static final String URL_PUBCOMMENTTO = HOST1 + "comment/comment_add";
    //获取动态评论（获取动态评论）
    public static final String URL_GETCOMMENTS = HOST1 + "comment/get_comment_list";
    //获取自己的评论（获取自己的评论）
    public static final String URL_GETMYCOMMENTS = HOST1 + "comment/get_ulist";
    //删除自己的评论（删除自己的评论）
    public static final String URL_DELETECOMMENT = HOST1 + "comment/comment_udel";
    //状态点赞操作（点赞操作）
    public static final String URL_DOLIKES = HOST1 + "share/do_likes";
    //获取点赞列表（点赞列表）
    public static final String URL_GETLIKESLIST = HOST1 + "share/get_likes_list";
    //获取所有标签
    public static final String URL_GETLABELS = HOST1 + "label/get_label_list";
    //获取人群类别（用户筛选）
    public static final String URL_GETPESONELS = HOST1 + "user/ufilter";
    //获取标签分类（标签分类筛选）
    public static final String URL_GETFILTERLABELS = HOST1 + "label/filter";
    //自定义添加标签（标签添加）
    public static final String URL_ADDLABELS = HOST1 + "label/label_add";
    //物种查字接口（物种名称查询）
    public static final String URL_GETFILTERSPECIES = HOST1 + "plant/species_name_filter";

    //物种预览大图
    public static final String URL_GETSPECIESPHOTOS = HOST1 + "species/get_speciesimgs/id/";
    //广告列表
    public static final String URL_GETADLIST = HOST1 + "appact/get_ad/";

    //云端媒体资源列表（云端媒体资源列表）
    public static final String URL_GETCLOUDMEDIASLIST = HOST1 + "media/get_list/";
    //获取资讯页文章详情
    public static final String URL_GETARTICLEDETAIL = HOST1 + "appui/article_info/id/";
    //获取资讯页植物资讯详情
    public static final String URL_GETSPECIESDETAIL = HOST1 + "appact/get_specinfo/id/";
    //资讯分享页
    public static final String URL_SHARETOWEBPAGE = HOST1 + "appui/info/type/";


    //获取活动列表
    public static final String URL_GETACTIVITYLIST = HOST1 + "share/get_active_list";
    //获取活动详情
    public static final String URL_GETACTIVITYDETAILINFO = HOST1 + "share/active_load";


    //获取短信
    public static final String URL_GETSMS = HOST1 + "appact/get_regsms/type/1/phone/";
    //获取注册短信
    public static final String URL_GETAPPREGSMS = HOST1 + "appact/get_app_regsms/";
    //获取短信
    public static final String URL_GETAPPSMS = HOST1 + "appact/get_app_sms";
    //图形验证码
    public static final String URL_GETPICAUTH = HOST1 + "public/captcha";
    //上传图鉴照片
    public static final String URL_UPIDENTIFY = HOST1 + "album/photo_ident";
    //获取图鉴列表
    public static final String URL_GETIDENTIFYLIST = HOST1 + "album/get_photo_ident";
    //删除图鉴
    public static final String URL_DELETEIDENTIFY = HOST1 + "ident/ident_udel";
    //上传采集至云端
    public static final String URL_UPLOADCOLLECTTEXTTOCLOUD = HOST2 + "biotracks/sync_coll";
    //上传轨迹至云端
    public static final String URL_UPLOADPATHTEXTTOCLOUD = HOST2 + "biotracks/sync_tracks";
    //查询用户采集列表
    public static final String URL_GETCOLECTLISTCLOUD = HOST1 + "coll/get_ulist";
    //获取采集详情
    public static final String URL_GETCOLECTDETAILCLOUD = HOST1 + "biotracks/app_get_collinfo/id/";
    //删除采集
    public static final String URL_DELETECOLECTCLOUD = HOST2 + "coll/coll_udel";
    //查询用户轨迹列表
    public static final String URL_GETCLOUDGUIJILIST = HOST1 + "track/get_list";
    //删除轨迹
    public static final String URL_DELETECLOUDGUIJI = HOST2 + "track/track_del";
    //获取轨迹详情
    public static final String URL_GETGUIJIDETAILCLOUD = HOST1 + "biotracks/app_get_track/id/";
    //获取用户附近采集聚合列表
    public static final String URL_GETAROUNDLIST = HOST1 + "biotracks/get_around/";
    //获取用户附近采集详情
    public static final String URL_GETAROUNDDETAIL = HOST1 + "biotracks/app_get_aroundtrack/id/";
    //获取图鉴列表详情
    public static final String URL_GETAROUNDPICDETAIL = HOST1 + "album/get_photo_info";
    //获取图鉴经纬新增数据
    public static final String URL_GETAROUNDSPECMAPLIST = HOST2 + "map/get_data";
    //获取文章分享列表
    public static final String URL_GETCUSTOMARTICLELIST = HOST1 + "appact/get_article_list/id/";
    //保存相册数据
    public static final String URL_POSTALBLUMDATA = HOST1 + "album/photo_ident";
    //创建相册项目
    public static final String URL_POSTALBLUMOPEN = HOST2 + "album/album_openview";
    //关闭相册项目
    public static final String URL_POSTALBLUMCLOSE = HOST2 + "album/album_closeview";

    //模板图层列表
    public static final String URL_GETRECORDTPLINFO = HOST3 + "recordtpl/get_tpl";
    //模板图层列表测试模式
    public static final String URL_GETRECORDTPLINFOTEST = HOST3 + "recordtpl/get_tpl_new";
    //字段池
    public static final String URL_GETRECORDPOOLINFO = HOST3 + "fpool/get_list";
    //添加记录
    public static final String URL_RECORDADD = HOST3 + "record/record_add/tpl/";
    //修改记录
    public static final String URL_RECORDUPDATE = HOST3 + "record/record_update/tpl/";
    //同步项目到云端
    public static final String URL_PROJECTADDANDUPDATE = HOST3 + "recordtpl/sync_proj";
    //上传项目图片到云端
    public static final String URL_PROJECTPHOTOSADD = HOST3 + "project/proj_photoadd";
    //上传项目视频到云端
    public static final String URL_PROJECTVIDEOSADD = HOST3 + "project/proj_videoadd";
    //上传项目音频到云端
    public static final String URL_PROJECTAUDIOSADD = HOST3 + "project/proj_audioadd";

    //获取用户云端项目列表
    public static final String URL_GETCLOUDPROJECT = HOST3 + "recordtpl/get_proj";
    //用户已创建项目列表
    public static final String URL_GETCLOUDPROJECT2 = HOST3 + "project/get_list";
    //用户项目详情
    public static final String URL_GETCLOUDPROJECTDETAIL2 = HOST3 + "project/get_proj_data";

    //获取用户云端项目详情
    public static final String URL_GETCLOUDPROJECTDETAIL = HOST3 + "recordtpl/get_proj_data";
    //获取用户云端记录列表
    public static final String URL_GETCLOUDRECORDLIST = HOST3 + "project/get_record_data";
    //获取用户云端项目图片
    public static final String URL_GETCLOUDPHOTOSLIST = HOST3 + "project/get_record_photo";
    //获取用户云端项目视频
    public static final String URL_GETCLOUDVIDEOSLIST = HOST3 + "project/get_record_video";
    //获取用户云端项目音频
    public static final String URL_GETCLOUDAUDIOSLIST = HOST3 + "project/get_record_audio";
    //获取用户云端项目记录详情
    public static final String URL_GETCLOUDRECORDINFO = HOST3 + "project/record_info";
    //删除用户云端项目记录
    public static final String URL_DELCLOUDRECORDINFO = HOST3 + "record/record_del";
    //删除用户云端项目记录2
    public static final String URL_DELCLOUDRECORDINFO2 = HOST3 + "record/record_delete";
    //删除用户云端项目图片
    public static final String URL_DELCLOUDPICINFO = HOST3 + "album/album_delete";
    //删除用户云端项目视频
    public static final String URL_DELCLOUDVIDEOINFO = HOST3 + "video/video_delete";
    //删除用户云端项目音频
    public static final String URL_DELCLOUDAUDIOINFO = HOST3 + "audio/audio_delete";
    //修改用户云端项目记录
    public static final String URL_UPDATECLOUDRECORDINFO = HOST3 + "record/record_update";
    //获取云端记录分享详情
    public static final String URL_GETCLOUDRECORDDETAIL = HOST3 + "record/mobile_detail";
    //获取云端留言详情
    public static final String URL_GETCLOUDLEAVEMESSAGEDETAIL = HOST3 + "comment/mobile/type";
    //获取云端项目记录列表
    public static final String URL_GETCLOUDPROJECTRECORD = HOST3 + "project/get_record_list";
    //获取采集项目所关联物种
    public static final String URL_GETCLOUDPROJECTSUCAI = HOST3 + "project/get_proj_species";
    //获取云端项目语音
    public static final String URL_GETCLOUDSPEECHLIST = HOST3 + "speech/list";
    //获取云端专题图层列表
    public static final String URL_GETCLOUDOVERLAYLIST = HOST3 + "map_layer/list";
    //退出项目
    public static final String URL_EXITPROJECT = HOST3 + "recordtpl/exit_proj";
    //获取快速记录列表
    public static final String URL_GETCLOUDQUIKRECOR = HOST3 + "record/get_record_list_new";

    //旧数据上传
    public static final String URL_OLDDATAUPLOAD1 = HOST3 + "fixdata/label";
    //发起活动
    public static final String URL_ADDACTIVITY = HOST3 + "user_activity/active_add";
    //修改活动
    public static final String URL_UPDATEACTIVITY = HOST3 + "user_activity/active_update";
    //获取所有活动
    public static final String URL_GETALLACTIVITY = HOST3 + "user_activity/get_list";
    //获取活动详情
    public static final String URL_GETACTIVITYDETAIL = HOST3 + "user_activity/active_load";
    //删除活动
    public static final String URL_DELACTIVITY = HOST3 + "user_activity/active_del";
    //获取我发起的活动
    public static final String URL_GETMYACTIVITY = HOST3 + "user_activity/active_my";
    //活动报名
    public static final String URL_JOINACTIVITY = HOST3 + "user_activity/active_enroll";
    //活动报名成员列表
    public static final String URL_JOINACTIVITYMEMBERLIST = HOST3 + "user_activity/active_enroll_list";
    //取消活动报名
    public static final String URL_CANCELJOINACTIVITY = HOST3 + "user_activity/active_enroll_cancel";
    //确认报名
    public static final String URL_CONFIRMJOINACTIVITY = HOST3 + "user_activity/active_enroll_check";
    //关闭活动
    public static final String URL_CLOSEACTIVITY = HOST3 + "user_activity/active_hide";

    //获取所有动态
    public static final String URL_GETALLAFFAIR = HOST3 + "affairs/affairs_list";
    //获取我发,与我相关的动态
    public static final String URL_GETMYAFFAIR = HOST3 + "affairs/my_affairs";
    //获取动态详情
    public static final String URL_GETAFFAIRDETAIL = HOST3 + "affairs/info";
    //获取动态评论列表
    public static final String URL_GETAFFAIRCOMMENT = HOST3 + "affairs/comment_list";
    //获取评论回复列表
    public static final String URL_GETCOMMENTREPLYLIST = HOST3 + "affairs/replay_list";
    //动态点赞
    public static final String URL_LIKEAFFAIR = HOST3 + "affairs/affairs_like";
    //添加动态评论
    public static final String URL_ADDAFFAIRCOMMENT = HOST3 + "affairs/comment_add";
    //删除我的动态评论
    public static final String URL_DELETEAFFAIRCOMMENT = HOST3 + "affairs/comment_delete";
    //评论点赞
    public static final String URL_AFFAIRCOMMENTLIKE = HOST3 + "affairs/comment_like";
    //评论回复
    public static final String URL_AFFAIRCOMMENTREPLY = HOST3 + "affairs/comment_reply";
    //删除我发布的动态
    public static final String URL_DELAFFAIR = HOST3 + "affairs/delete_affairs";

    //图鉴批量识别
    public static final String URL_POSTPHOTOSIDENT = HOST1 + "album/batch_ident";
    //图鉴批量识别列表
    public static final String URL_GETPHOTOSIDENT = HOST1 + "album/ident_list";
    //消息推送获取通知
    public static final String URL_GETPUSERNOTICE = HOST1 + "jpush/user_message";
    //用户设备注册
    public static final String URL_GETPUSERDEVICEREG = HOST1 + "jpush/register_device";
    //用户标记已读消息
    public static final String URL_USERREADMESSAGE = HOST1 + "jpush/change_message_status";
    //用户未读消息数量
    public static final String URL_GETMESSAGESTATUSCOUNT = HOST1 + "jpush/message_count";
    //获取项目地图数据
    public static final String URL_GETMAPDATA = HOST1 + "map/project_record";

    //获取采集新项目数据接口
    public static final String URL_PROJECTNEWINFO = HOST3 + "project/newinfo";
    //获取采集新项目确认列表
    public static final String URL_PROJECTSURELIST = HOST3 + "project/sure_list";
    //获取需要识别的图片列表
    public static final String URL_PROJECTIDENTLIST = HOST3 + "project/need_ident";
    //获取关联模板字典
    public static final String URL_ASSOCIATIONTPL = HOST3 + "recordtpl/model_association";
    //项目图片批量识别
    public static final String URL_NEEDPOSTPHOTOSIDENT = HOST1 + "project/batch_ident";
    //项目图片批量确认
    public static final String URL_NEEDPOSTPHOTOSACCEPT = HOST1 + "project/batch_accept";
    //批量识别图片/确认
    public static final String URL_NEEDPOSTPHOTOSACCEPTANDIDENT = HOST1 + "project/batch_ident_accept";
    //项目批量识别列表
    public static final String URL_PHOTOSIDENTLIST = HOST1 + "project/get_ident_list";
}
