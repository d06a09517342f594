package news;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synetix.onibus.campinas.model.news.NewsContent;
import com.synetix.onibus.campinas.util.Utils;

/**
 * Reads the news JSON ({config, items, timeStamp}) into a NewsContent
 */
public class NewsContentParser {

    private Context context;

    public NewsContentParser(Context context) {
        this.context = context;
    }

    /**
     * Text without a timeStamp is fresh from the server: it is stamped with the current time and
     * stored with Utils.saveNews, so the stored copy keeps the time it was downloaded.
     *
     * @param json the text to read
     * @return the content, null for empty or bad text
     */
    public NewsContent parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            boolean fresh = !object.has("timeStamp");
            if (fresh) {
                object.addProperty("timeStamp", System.currentTimeMillis());
            }
            NewsContent content = new Gson().fromJson(object, NewsContent.class);
            if (fresh) {
                Utils.getInstance().saveNews(context, object.toString());
            }
            return content;
        } catch (Exception e) {
            return null;
        }
    }
}
