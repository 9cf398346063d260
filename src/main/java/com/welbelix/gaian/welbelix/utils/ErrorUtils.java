/*
 * Turns a failed Retrofit response's error body into an APIError, using the Gson converter of the
 * Retrofit that UtilDeclarartions.getRetrofit builds from the BaseURL setting. An IOException
 * while reading the body gives an empty APIError instead of an exception.
 */
package com.welbelix.gaian.welbelix.utils;

import android.content.Context;

import com.welbelix.gaian.welbelix.model.API.APIError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

/**
 * Adapter class for parsing errors in service calls
 */

public class ErrorUtils {

    public static APIError parseError(Response<?> response, Context mContext) {
       APIError error;
        Converter<ResponseBody, APIError> converter =
                UtilDeclarartions.getRetrofit(mContext)
                        .responseBodyConverter(APIError.class, new Annotation[0]);
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            error = new APIError();
        }
        return error;
    }
}
