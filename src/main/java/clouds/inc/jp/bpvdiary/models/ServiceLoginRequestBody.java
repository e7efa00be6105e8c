/*
 * Builds the JSON body for a service login: a name, a service uid, and a nested JsonBody sent
 * under the key "json".
 */
package clouds.inc.jp.bpvdiary.models;

import com.google.gson.annotations.SerializedName;

public class ServiceLoginRequestBody
{
    @SerializedName("name")
    private String mName;
    @SerializedName("service_uid")
    private String mServiceUid;
    @SerializedName("json")
    private JsonBody mJsonBody;

    public ServiceLoginRequestBody(String name, String serviceUid, JsonBody body)
    {
        mName = name;
        mServiceUid = serviceUid;
        mJsonBody = body;
    }

    /**
     * Creates an empty JsonBody up front so a caller can fill it through getJsonBody without
     * setting one first; the name and uid stay null until set.
     */
    public ServiceLoginRequestBody()
    {
        mJsonBody = new JsonBody();
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getServiceUid()
    {
        return mServiceUid;
    }

    public void setServiceUid(String serviceUid)
    {
        mServiceUid = serviceUid;
    }

    public JsonBody getJsonBody()
    {
        return mJsonBody;
    }

    public void setJsonBody(JsonBody body)
    {
        mJsonBody = body;
    }
}
