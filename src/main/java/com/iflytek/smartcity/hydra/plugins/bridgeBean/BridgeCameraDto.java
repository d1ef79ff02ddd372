/*
 * Carries a file path and image data, which Gson maps to the keys file_path and img_data.
 */
package com.iflytek.smartcity.hydra.plugins.bridgeBean;

import com.google.gson.annotations.SerializedName;

public class BridgeCameraDto {
   @SerializedName("file_path") private String filePath;
   @SerializedName("img_data") private String imgData;

   public BridgeCameraDto(String filePath, String imgData){
      this.filePath = filePath;
      this.imgData = imgData;
   }

   /**
    * Values are quoted without escaping, so a null field prints as "null" inside quotes.
    */
   @Override public String toString() {
      return "{"
          + "\"filePath\":\"" + filePath + "\""
          + ", \"imgData\":\"" + imgData + "\""
          + "}";
   }
}
