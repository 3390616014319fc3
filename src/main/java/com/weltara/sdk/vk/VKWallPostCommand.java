/*
 * Runs a wall post through one VKApiManager in at most four calls. If there is a photo, three
 * calls upload it: get the upload server, post the file over HTTP, then save it. The fourth call
 * is wall.post. Every reply goes through the shared JSON_PARSER. A missing field makes a getter
 * throw JSONException, which onExecute passes on to its caller.
 */
package com.weltara.sdk.vk;

import android.net.Uri;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKHttpPostCall;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.internal.ApiCommand;

import org.json.JSONObject;

/**
 * Posts to a wall: uploads the photo to the wall's upload server and saves it, then calls
 * wall.post with the message and the attachments (the photo, the link). Returns the post's id.
 */
public class VKWallPostCommand extends ApiCommand<Integer> {
    /**
     * This parser keeps no state, so one instance serves every command. It only turns the raw
     * reply text into a JSONObject.
     */
    private static final VKApiResponseParser<JSONObject> JSON_PARSER = new VKApiResponseParser<JSONObject>() {
        @Override
        public JSONObject parse(String response) throws Exception {
            return new JSONObject(response);
        }
    };

    private final String mMessage;
    private final Uri mPhoto;
    private final String mLink;
    private final int mOwnerId;
    private final boolean mFriendsOnly;
    private final boolean mFromGroup;

    public VKWallPostCommand(String message, Uri photo, String link, int ownerId, boolean friendsOnly, boolean fromGroup) {
        mMessage = message;
        mPhoto = photo;
        mLink = link;
        mOwnerId = ownerId;
        mFriendsOnly = friendsOnly;
        mFromGroup = fromGroup;
    }

    @Override
    protected Integer onExecute(VKApiManager manager) throws Exception {
        StringBuilder attachments = new StringBuilder();
        // The photo attachment goes first. A link is prefixed with a comma only when something
        // comes before it. For example, a photo plus a link gives "photo5_9," followed by the
        // link, while a link alone has no comma. With neither, attachments is sent as an empty
        // string.
        if (mPhoto != null) {
            attachments.append(uploadPhoto(manager));
        }
        if (mLink != null && !mLink.isEmpty()) {
            attachments.append(attachments.length() > 0 ? "," : "").append(mLink);
        }
        // The flags go out as "1" or "0". A null message becomes "", so args never receives null.
        VKMethodCall call = new VKMethodCall.Builder()
                .method("wall.post")
                .args("owner_id", String.valueOf(mOwnerId))
                .args("message", mMessage == null ? "" : mMessage)
                .args("attachments", attachments.toString())
                .args("friends_only", mFriendsOnly ? "1" : "0")
                .args("from_group", mFromGroup ? "1" : "0")
                .build();
        // The post id is read from response.post_id in the reply.
        return manager.execute(call, JSON_PARSER).getJSONObject("response").getInt("post_id");
    }

    /** Returns the saved photo as an attachment, "photo{owner_id}_{id}". */
    private String uploadPhoto(VKApiManager manager) throws Exception {
        VKMethodCall serverCall = new VKMethodCall.Builder().method("photos.getWallUploadServer").build();
        // Step one: the server's reply holds response.upload_url, the address the file is posted
        // to.
        String uploadUrl = manager.execute(serverCall, JSON_PARSER).getJSONObject("response").getString("upload_url");

        // Step two: the photo Uri is posted to that URL under the form field "photo". The reply's
        // server, photo and hash values are passed unchanged to photos.saveWallPhoto.
        JSONObject uploaded = manager.execute(new VKHttpPostCall(uploadUrl, "photo", mPhoto), JSON_PARSER);

        VKMethodCall saveCall = new VKMethodCall.Builder()
                .method("photos.saveWallPhoto")
                .args("server", uploaded.getString("server"))
                .args("photo", uploaded.getString("photo"))
                .args("hash", uploaded.getString("hash"))
                .build();
        // saveWallPhoto answers with an array, and only its first element is used. For example,
        // owner_id 5 and id 9 give "photo5_9".
        JSONObject saved = manager.execute(saveCall, JSON_PARSER).getJSONArray("response").getJSONObject(0);
        return "photo" + saved.getInt("owner_id") + "_" + saved.getInt("id");
    }
}
