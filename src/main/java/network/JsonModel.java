package network;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A response object that reads itself from a JSON body. */
public interface JsonModel {

    void parse(JSONObject json);

    /** The request's answer: model, filled from the JSON body first when it reads itself. */
    static <T> Response<T> respond(T model, NetworkResponse response) throws JSONException {
        if (model instanceof JsonModel) {
            ((JsonModel) model).parse(new JSONObject(new String(response.data, StandardCharsets.UTF_8)));
        }
        return Response.success(model, response);
    }
}
