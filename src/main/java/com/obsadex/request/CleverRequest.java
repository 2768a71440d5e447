/*
 * Builds a single-entry clever request on a background task. requestClever stores the package
 * name, version, tags, keyword and filter in fields, and the task's a() reads them when it runs,
 * not when requestClever is called. a() builds one JSON object {p, v, ul, kw, fl} inside an array,
 * passes it through utils a.b into a fresh l as "clever", adds the base fields and is_clever, then
 * wraps the ParamEncoder output as the single field "p" of payload. On a_2.e, cleverWhat is posted
 * to handler.
 */
package com.obsadex.request;

import android.content.Context;
import android.text.TextUtils;

import com.obsadex.core.ParamEncoder;
import com.obsadex.manager.ManagerProvider;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.common.net.l;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CleverRequest extends BaseRequest {
    private String pkgName;
    private String version;
    private List<String> userTags;
    /**
     * a() replaces this with a new l on every run, so no parameters carry over between requests.
     */
    private l request = new l();
    private String keyword;
    private String filter;

    public CleverRequest(Context context) {
        super(context);
    }

    public final void setReceiver(RequestListener receiver) {
        this.receiver = receiver;
    }

    private com.mintegral.msdk.base.common.e.a callback = new com.mintegral.msdk.base.common.e.a() {
        @Override
        public final void a() {
            // 组装 clever 参数并生成请求体
            String tempPkgName = pkgName;
            String tempVersion = version;
            List<String> tempTags = userTags;
            String tempKeyword = keyword;
            String tempFilter = filter;
            try {
                // A null or empty version or package name becomes "", so "p" and "v" are always
                // present.
                if (TextUtils.isEmpty(tempVersion)) {
                    tempVersion = "";
                }
                if (TextUtils.isEmpty(tempPkgName)) {
                    tempPkgName = "";
                }
                JSONArray campaignListJson = new JSONArray();
                JSONObject obj = new JSONObject();
                // If a put fails here, the keys already put stay, and the partial object is still
                // added to the array and sent.
                try {
                    obj.put("p", tempPkgName);
                    obj.put("v", tempVersion);
                    // ul is always an array, empty when tags is null; e.g. tags ["a","b"] give
                    // "ul":["a","b"].
                    JSONArray tempTagJSONAry = new JSONArray();
                    if (tempTags != null && tempTags.size() >= 0) {
                        for (int i = 0; i < tempTags.size(); i++) {
                            tempTagJSONAry.put(tempTags.get(i));
                        }
                    }
                    obj.put("ul", tempTagJSONAry);
                    // A null keyword or filter leaves kw or fl out, because org.json's put with a
                    // null value removes the key.
                    obj.put("kw", tempKeyword);
                    obj.put("fl", tempFilter);
                } catch (Throwable e) {
                    if (MIntegralConstans.DEBUG) {
                        e.printStackTrace();
                    }
                }
                campaignListJson.put(obj);
                String cleverStr = com.mintegral.msdk.base.utils.a.b(campaignListJson.toString());
                request = new l();
                if (request != null && context != null) {
                    request.a("clever", cleverStr);
                }
                addParams(request);
            } catch (Throwable e) {
                if (MIntegralConstans.DEBUG) {
                    e.printStackTrace();
                }
            }
            // This step runs even after a failure above, so payload is always replaced by a new l
            // holding only "p".
            String payLoad = "";
            if (request != null) {
                payLoad = ParamEncoder.encode(request.b());
            }
            payload = new l();
            payload.a("p", payLoad);
        }

        @Override
        public final void b() {
        }
    };

    /**
     * parameterEx is stored as the keyword (sent as kw) and adKeyword as the filter (sent as fl).
     */
    public final void requestClever(String pkgName, String version, List<String> userKeywords, String parameterEx,
                                    String adKeyword) {
        this.pkgName = pkgName;
        this.version = version;
        this.userTags = userKeywords;
        this.keyword = parameterEx;
        this.filter = adKeyword;
        ManagerProvider.getInstance(context).getTaskManager().execute(callback,
                new com.mintegral.msdk.base.common.e.a.b() {
            @Override
            public final void a(int callbackKey) {
                if (callbackKey == com.mintegral.msdk.base.common.e.a.a_2.e) {
                    if (context == null || handler == null) {
                        return;
                    }
                    handler.sendEmptyMessage(cleverWhat);
                }
            }
        });
    }

    @Override
    protected final void addParams(l params) {
        super.addParams(params);
        // is_clever is added after the base fields, with the value a_2.v.
        params.a("is_clever", com.mintegral.msdk.base.common.a_2.v);
    }
}
