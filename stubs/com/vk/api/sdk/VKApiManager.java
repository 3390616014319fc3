/*
 * Stand-in for the VK SDK (a sign-in and social service; see VK): its API side. It keeps the
 * profiles that logins bring, uploaded photos and walls in memory, and answers users.get,
 * photos.getWallUploadServer, the upload itself, photos.saveWallPhoto and wall.post as the API
 * does, in its response text. users.get answers each photo size asked for that the account lacks
 * with DEFAULT_PHOTO, one default picture's URL, as the API does for a user without a photo.
 * Errors are VKApiExecutionExceptions: 5 without a valid token (a token past its expiry also tells
 * the token-expired handlers), 200 for photos and 15 for the wall when the login did not grant
 * that access, 100 for a bad argument, 3 for another method.
 */
package com.vk.api.sdk;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKApiManager {
    private static final String UPLOAD_URL = "vkstub://upload/";
    public static final String DEFAULT_PHOTO = "vkstub://images/camera.png";

    private final Map<Integer, JSONObject> mProfiles = new HashMap<Integer, JSONObject>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private final Map<Integer, byte[]> mPhotos = new HashMap<Integer, byte[]>();
    private final Map<Integer, List<JSONObject>> mWalls = new HashMap<Integer, List<JSONObject>>();
    private int mNextId = 1;

    synchronized void putProfile(int userId, JSONObject profile) {
        mProfiles.put(userId, profile);
    }

    /** The posts on an owner's wall, oldest first. */
    public synchronized List<JSONObject> getWall(int ownerId) {
        List<JSONObject> wall = mWalls.get(ownerId);
        return wall == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(wall);
    }

    public synchronized <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws Exception {
        VKAccessToken token = checkToken();
        Map<String, String> args = call.args;
        Object response;
        switch (call.method) {
            case "users.get": {
                JSONObject profile = mProfiles.get(token.getUserId());
                JSONObject user = new JSONObject().put("id", token.getUserId());
                List<String> fields = new ArrayList<String>(Arrays.asList("first_name", "last_name"));
                if (args.containsKey("fields")) {
                    fields.addAll(Arrays.asList(args.get("fields").split(",")));
                }
                for (String field : fields) {
                    if (profile != null && profile.has(field)) {
                        user.put(field, profile.get(field));
                    } else if (field.startsWith("photo")) {
                        user.put(field, DEFAULT_PHOTO);
                    }
                }
                response = new JSONArray().put(user);
                break;
            }
            case "photos.getWallUploadServer":
                checkScope(token, VKScope.PHOTOS, 200);
                response = new JSONObject().put("upload_url", UPLOAD_URL + token.getUserId()).put("user_id", token.getUserId());
                break;
            case "photos.saveWallPhoto": {
                checkScope(token, VKScope.PHOTOS, 200);
                byte[] photo = mUploads.remove(args.get("photo"));
                if (photo == null || !hash(photo).equals(args.get("hash"))) {
                    throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid: photo");
                }
                int photoId = mNextId++;
                mPhotos.put(photoId, photo);
                response = new JSONArray().put(new JSONObject().put("id", photoId).put("owner_id", token.getUserId()));
                break;
            }
            case "wall.post": {
                checkScope(token, VKScope.WALL, 15);
                int ownerId = args.containsKey("owner_id") ? Integer.parseInt(args.get("owner_id")) : 0;
                if (ownerId == 0) {
                    ownerId = token.getUserId();
                }
                String attachments = args.containsKey("attachments") ? args.get("attachments") : "";
                for (String attachment : attachments.split(",")) {
                    if (attachment.startsWith("photo") && !mPhotos.containsKey(Integer.valueOf(attachment.substring(attachment.indexOf('_') + 1)))) {
                        throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid: attachments");
                    }
                }
                int postId = mNextId++;
                JSONObject post = new JSONObject().put("id", postId).put("owner_id", ownerId).put("from_id", token.getUserId())
                        .put("text", args.get("message")).put("attachments", attachments)
                        .put("friends_only", "1".equals(args.get("friends_only")));
                List<JSONObject> wall = mWalls.get(ownerId);
                if (wall == null) {
                    wall = new ArrayList<JSONObject>();
                    mWalls.put(ownerId, wall);
                }
                wall.add(post);
                response = new JSONObject().put("post_id", postId);
                break;
            }
            default:
                throw new VKApiExecutionException(3, "Unknown method passed");
        }
        return parser.parse(new JSONObject().put("response", response).toString());
    }

    /** The upload server: keeps the file and answers with the keys that photos.saveWallPhoto takes. */
    public synchronized <T> T execute(VKHttpPostCall call, VKApiResponseParser<T> parser) throws Exception {
        VKAccessToken token = checkToken();
        if (!call.url.equals(UPLOAD_URL + token.getUserId())) {
            throw new VKApiExecutionException(100, "One of the parameters specified was missing or invalid: upload_url");
        }
        byte[] photo = Files.readAllBytes(new File(call.file.getPath()).toPath());
        String key = "upload" + (mNextId++);
        mUploads.put(key, photo);
        return parser.parse(new JSONObject().put("server", 1).put(call.name, key).put("hash", hash(photo)).toString());
    }

    private static VKAccessToken checkToken() throws VKApiExecutionException {
        VKAccessToken token = VK.sToken;
        if (token == null) {
            throw new VKApiExecutionException(5, "User authorization failed: no access_token passed.");
        }
        if (!token.isValid()) {
            VK.notifyTokenExpired();
            throw new VKApiExecutionException(5, "User authorization failed: access_token has expired.");
        }
        return token;
    }

    private static void checkScope(VKAccessToken token, VKScope scope, int code) throws VKApiExecutionException {
        if (!token.hasScope(scope)) {
            throw new VKApiExecutionException(code, "Access denied");
        }
    }

    private static String hash(byte[] data) {
        return Integer.toHexString(Arrays.hashCode(data));
    }
}
