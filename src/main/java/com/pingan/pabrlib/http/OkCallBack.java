/*
 * Base OkHttp callback that turns a JSON response into the type argument a subclass declares. The
 * constructor reads that type by reflection. onResponse decodes a 200 body using the Content-Type
 * charset and the shared Gson from Gsons, then hands the result to onSuccess. Every other outcome
 * reaches onFail as a message string.
 */
package com.pingan.pabrlib.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pingan.pabrlib.http.gson.Gsons;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class OkCallBack<T> implements Callback {
    /**
     * Stays null unless the runtime class's direct superclass is a parameterized OkCallBack.
     */
    private Type tType;

    public OkCallBack() {
        resolveTClass();
    }

    private void resolveTClass() {
        // 取子类声明的泛型参数作为解析类型
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            // Only the direct superclass is examined, so a class extending OkCallBack<List<User>>
            // yields List<User>, but a further subclass declaring no type argument leaves tType
            // null.
            tType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
    }

    public abstract void onFail(String msg);

    public abstract void onSuccess(T o);

    @Override
    public void onFailure(Call call, IOException e) {
        String errMsg = "";
        if (e != null) {
            errMsg = e.getMessage();
        }
        // A null exception gives an empty message, and an exception with no message passes null.
        onFail(errMsg);
    }

    @Override
    public void onResponse(Call call, Response response) {
        String errMsg = "";
        try {
            int code = response.code();
            // Only 200 counts as success; a 201 or 204 goes to onFail as "201" or "204".
            if (code == 200) {
                ResponseBody body = response.body();
                // Reads the whole body into memory; an unknown charset name throws
                // UnsupportedEncodingException, which is an IOException and so is reported with
                // the "io异常:" prefix.
                String src = new String(body.bytes(), parseCharset(response.headers()));
                Gson gson = Gsons.get();
                T t = gson.fromJson(src, tType);
                onSuccess(t);
                // The return keeps a successful parse from also reaching onFail.
                return;
            }
            response.close();
            // The failure message is just the status code, for example "404".
            errMsg = String.valueOf(code);
        } catch (IOException e) {
            errMsg = "io异常:" + e.getMessage();
        } catch (JsonSyntaxException e) {
            errMsg = "json解析异常:" + e.getMessage();
        } catch (Exception e) {
            errMsg = e.getMessage();
        }
        onFail(errMsg);
    }


    /**
     * Returns the first "charset=value" parameter after the media type, or UTF-8, JSON's encoding,
     * when there is none. The key match is case-sensitive and the value is taken verbatim. Example:
     * "application/json; charset=UTF-8" gives "UTF-8".
     */
    String parseCharset(Headers headers) {
        String contentType = headers.get("Content-Type");
        String charset = "UTF-8";

        if (contentType != null) {
            String[] params = contentType.split(";");
            // Starts at index 1 to skip the media type itself.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                // A parameter with no "=" or with more than one "=" splits into a number of parts
                // other than two and is ignored.
                if (pair.length == 2 ) {
                    if (pair[0].equals("charset")) {
                        charset = pair[1];
                        break;
                    }
                }
            }
        }
        return charset;
    }


}
