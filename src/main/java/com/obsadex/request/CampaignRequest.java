/*
 * Builds a campaign request on a background task. requestCampaigns stores the package-name list
 * and queues callback with the task manager. callback's a() turns each name into a {"p": name,
 * "v": ""} entry, passes the JSON array through utils a.b, and stores it as "clever" in params. It
 * then adds the fixed fields through addParams and turns the ParamEncoder output of params into
 * url. When the task reports a_2.e, campaignWhat is posted to handler, so setCleverType and
 * setCleverUpdate must be called before requestCampaigns to take effect.
 */
package com.obsadex.request;

import android.content.Context;
import android.text.TextUtils;

import com.obsadex.ApiConfig;
import com.obsadex.core.ParamEncoder;
import com.obsadex.manager.ManagerProvider;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.common.net.l;
import com.mintegral.msdk.base.utils.g;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取Campaign参数
 */
public final class CampaignRequest extends BaseRequest {
    private String tag = "ReqCampaignManager";
    /**
     * 需要请求的广告包名列表
     */
    private List<String> campaignIds;
    private String token;
    /**
     * clever_type 参数值 1, 2
     */
    private String cleverType = "1";
    /**
     * clever_update 参数值
     */
    private int cleverUpdate = 0;
    /**
     * clever_type 为 2 时取列表中的第一个包名
     */
    private String pkgSource;

    /**
     * params is created once per instance here and a() works on this same object on every run; it
     * is not recreated per request.
     */
    public CampaignRequest(Context context) {
        super(context);
        this.params = new l();
    }

    /**
     * Only the value "2" changes behaviour: a() then keeps the first package name as pkgSource,
     * and addParams sends pkg_source.
     */
    public final void setCleverType(String value) {
        this.cleverType = value;
    }

    public final void setCleverUpdate(int value) {
        this.cleverUpdate = value;
    }

    private com.mintegral.msdk.base.common.e.a callback = new com.mintegral.msdk.base.common.e.a() {
        @Override
        public final void a() {
            // 组装 clever 参数并生成请求地址
            List<String> tempList = campaignIds;
            String payLoad = "";
            try {
                // With a null or empty list, no clever value and none of the addParams fields are
                // added, but params is still encoded into url below.
                if (tempList != null && tempList.size() != 0) {
                    JSONArray campaignListJson = new JSONArray();
                    int adNum = tempList.size();
                    // pkgSource must be set before addParams runs further down, since addParams
                    // reads it for type "2"; e.g. ["com.x", "com.y"] gives pkgSource "com.x".
                    if (cleverType.equals("2")) {
                        pkgSource = tempList.get(0);
                    }
                    for (int i = 0; i < adNum; i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("p", tempList.get(i));
                        obj.put("v", "");
                        campaignListJson.put(obj);
                    }
                    String cleverStr = com.mintegral.msdk.base.utils.a.b(campaignListJson.toString());
                    // Without params or context, neither clever nor the fields from addParams are
                    // added; addParams also needs context for pkg_source.
                    if (params != null && context != null) {
                        params.a("clever", cleverStr);
                        addParams(params);
                    }
                }
            } catch (Throwable e) {
                // A failure while building the JSON is printed only in DEBUG mode, and execution
                // still continues to the encoding step.
                if (MIntegralConstans.DEBUG) {
                    e.printStackTrace();
                }
            }

            try {
                // Exceptions from d.d go to g.a with tag instead of escaping, so url is still
                // built.
                com.mintegral.msdk.base.common.net.a.d.d(params);
            } catch (Exception e) {
                g.a(tag, e.getMessage());
            }
            if (params != null) {
                payLoad = ParamEncoder.encode(params.b());
            }
            // An empty payload leaves url with its previous value.
            if (!TextUtils.isEmpty(payLoad)) {
                url = ApiConfig.baseUrl + "?p=" + payLoad;
            }
        }

        @Override
        public final void b() {
        }
    };

    /**
     * A null list is ignored entirely. Otherwise token is cleared and the task is queued, and the
     * completion listener acts only on a_2.e, and only while both context and handler exist.
     */
    public final void requestCampaigns(List<String> pkgnames) {
        if (pkgnames != null) {
            campaignIds = pkgnames;
            token = null;
            if (callback != null) {
                ManagerProvider.getInstance(context).getTaskManager().execute(callback,
                        new com.mintegral.msdk.base.common.e.a.b() {
                    @Override
                    public final void a(int callbackKey) {
                        if (callbackKey == com.mintegral.msdk.base.common.e.a.a_2.e) {
                            if (context == null || handler == null) {
                                return;
                            }
                            handler.sendEmptyMessage(campaignWhat);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected final void addParams(l params) {
        super.addParams(params);
        // ad_num, tnum, only_impression, ping_mode and offset are constant. Only clever_type,
        // clever_update and pkg_source follow the setters and the list.
        params.a("clever_type", cleverType);
        // ad_num是请求广告的个数
        params.a("ad_num", "1");
        params.a("tnum", "0");
        params.a("only_impression", "1");
        params.a("ping_mode", "1");
        params.a("offset", "0");

        g.a(tag, "cleverTypeUpValue:" + cleverUpdate);
        params.a("clever_update", cleverUpdate + "");

        // pkg_source is derived from pkgSource and context by utils c.a, and is sent only for
        // clever type "2".
        if (cleverType.equals("2")) {
            params.a("pkg_source", com.mintegral.msdk.base.utils.c.a(pkgSource, context));
        }
    }
}
