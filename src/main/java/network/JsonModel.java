package network;

import org.json.JSONObject;

/** A response object that reads itself from a JSON body. */
public interface JsonModel {

    void parse(JSONObject json);
}
