/*
 * Turns a string HTTP callback into a typed one: on success the body is parsed with Jackson into
 * the type given at construction and handed to the abstract typed onSuccess. A body Jackson cannot
 * read goes to onFailure as a JSONException, along with the raw content.
 */
package com.selnozo.library;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;

public abstract class JacksonHttpResponseHandler<T> extends AsyncHttpResponseHandler {
  private ObjectMapper mMapper;
  /**
   * Holds the full generic type, such as List<AgendaEvent>, which a plain Class object could not
   * express.
   */
  private TypeReference<T>  mType;
  
  public JacksonHttpResponseHandler(TypeReference<T> type) {
    mMapper = new ObjectMapper();
    mType = type;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String content) {
    try {
      onSuccess(statusCode, headers, mMapper.readValue(content, mType));
    } catch (IOException e) {
      onFailure(new JSONException("Could not cast content to demanded type"), content);
      e.printStackTrace();
    }
  }
  
  public abstract void onSuccess(int statusCode, Header[] headers, T content);
}
