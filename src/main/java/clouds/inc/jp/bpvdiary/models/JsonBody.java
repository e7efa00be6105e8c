package clouds.inc.jp.bpvdiary.models;

/**
 * The "json" object of ServiceLoginRequestBody. No field is known, so it is written as {}.
 */
public class JsonBody {

    public JsonBody() {
    }
}
