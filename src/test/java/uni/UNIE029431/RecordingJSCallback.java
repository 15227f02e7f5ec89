package uni.UNIE029431;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** Plays a JS function: keeps what native code hands it, and whether it was kept alive. */
public class RecordingJSCallback implements JSCallback {

    public final List<Object> results = new ArrayList<>();
    public int oneShot;

    @Override
    public void invoke(Object data) {
        // Only invoke counts, so oneShot tells one-shot answers from kept-alive ones; results
        // holds both, in order.
        oneShot++;
        results.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        results.add(data);
    }

    public JSONObject last() {
        // Throws on an empty list; callers assume an answer came.
        return (JSONObject) results.get(results.size() - 1);
    }
}
