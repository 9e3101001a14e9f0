/*
 * Models the pre-initialization reply: a data object with five optional sections named device,
 * log, log-out, save and user-once. Each section carries a title, a text and an int winSwitch.
 * Some sections add company names, result strings or an isMust value, and the user-once section
 * adds two keyword-and-URL pairs. The outer toString gives Gson JSON of the whole tree. DataDTO
 * also implements Android's Parcelable through a CREATOR and a Parcel constructor, so it can be
 * passed where a Parcelable is required.
 */
package com.eltator.gamesdk.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class InitBeforeBean extends BaseData {
   /**
    * Null until set or filled from a reply; every section accessor is reached through it, so check
    * it first.
    */
   private DataDTO data;

   public DataDTO getData() {
      return data;
   }

   public void setData(DataDTO data) {
      this.data = data;
   }

   @Override
   public String toString() {
      // Gson skips static fields by default, so CREATOR does not appear in this JSON, and null
      // sections are left out, which is Gson's default for null fields.
      return new Gson().toJson(this);
   }

   public static class DataDTO implements Parcelable {

      /**
       * Android calls createFromParcel when it rebuilds the object from a Parcel and newArray when
       * it needs a typed array; the first delegates to the Parcel constructor and the second
       * allocates an array of the requested size.
       */
      public static final Creator<DataDTO> CREATOR = new Creator<DataDTO>() {
         @Override
         public DataDTO createFromParcel(Parcel in) {
            return new DataDTO(in);
         }

         @Override
         public DataDTO[] newArray(int size) {
            return new DataDTO[size];
         }
      };
      /**
       * The five section fields start null and stay null for any section the reply omits, so each
       * getter may return null.
       */
      private DeviceDetailDTO      deviceDetail;
      private LogDetailDTO         logDetail;
      private LogOutDetailDTO      logOutDetail;
      private SaveDetailDTO        saveDetail;
      private UserOnceDetailDTO    userOnceDetail;

      /**
       * Protected, so outside this package and its subclasses an instance comes from a Parcel only
       * through CREATOR.
       */
      protected DataDTO(Parcel in) {
      }

      /**
       * Getters return the stored section objects themselves, so changes made through them show up
       * in this DataDTO.
       */
      public DeviceDetailDTO getDeviceDetail() {
         return deviceDetail;
      }

      public LogDetailDTO getLogDetail() {
         return logDetail;
      }

      public LogOutDetailDTO getLogOutDetail() {
         return logOutDetail;
      }

      public SaveDetailDTO getSaveDetail() {
         return saveDetail;
      }

      public UserOnceDetailDTO getUserOnceDetail() {
         return userOnceDetail;
      }

      public void setDeviceDetail(DeviceDetailDTO deviceDetail) {
         this.deviceDetail = deviceDetail;
      }

      public void setLogDetail(LogDetailDTO logDetail) {
         this.logDetail = logDetail;
      }

      public void setLogOutDetail(LogOutDetailDTO logOutDetail) {
         this.logOutDetail = logOutDetail;
      }

      public void setSaveDetail(SaveDetailDTO saveDetail) {
         this.saveDetail = saveDetail;
      }

      public void setUserOnceDetail(UserOnceDetailDTO userOnceDetail) {
         this.userOnceDetail = userOnceDetail;
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {

      }

      /**
       * The log-out section holds only a title, a text and winSwitch.
       */
      public static class LogOutDetailDTO {

         private String gameText;
         private String gameTitle;
         /**
          * winSwitch is an int, so a missing value cannot be told apart from an explicit 0.
          */
         private int    winSwitch;

         public String getGameText() {
            return gameText;
         }

         public String getGameTitle() {
            return gameTitle;
         }

         public int getWinSwitch() {
            return winSwitch;
         }

         public void setGameText(String gameText) {
            this.gameText = gameText;
         }

         public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
         }

         public void setWinSwitch(int winSwitch) {
            this.winSwitch = winSwitch;
         }
      }

      /**
       * The save section adds a result-detail string and an isMust int to the shared title, text
       * and winSwitch fields.
       */
      public static class SaveDetailDTO {

         private String dsResultDetail;
         private String gameText;
         private String gameTitle;
         private int    isMust;
         private int    winSwitch;

         public String getDsResultDetail() {
            return dsResultDetail;
         }

         public String getGameText() {
            return gameText;
         }

         public String getGameTitle() {
            return gameTitle;
         }

         public int getIsMust() {
            return isMust;
         }

         public int getWinSwitch() {
            return winSwitch;
         }

         public void setDsResultDetail(String dsResultDetail) {
            this.dsResultDetail = dsResultDetail;
         }

         public void setGameText(String gameText) {
            this.gameText = gameText;
         }

         public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
         }

         public void setWinSwitch(int winSwitch) {
            this.winSwitch = winSwitch;
         }
      }

      /**
       * The device section has the widest set of text fields: a result title and detail plus a
       * company name, next to the usual title, text and winSwitch.
       */
      public static class DeviceDetailDTO {

         private String dsResultDetail;
         private String dsResultTitle;
         private String gameCompany;
         private String gameText;
         private String gameTitle;
         private int    winSwitch;

         public String getDsResultDetail() {
            return dsResultDetail;
         }

         public String getDsResultTitle() {
            return dsResultTitle;
         }

         public String getGameCompany() {
            return gameCompany;
         }

         public String getGameText() {
            return gameText;
         }

         public String getGameTitle() {
            return gameTitle;
         }

         public int getWinSwitch() {
            return winSwitch;
         }

         public void setDsResultDetail(String dsResultDetail) {
            this.dsResultDetail = dsResultDetail;
         }

         public void setDsResultTitle(String dsResultTitle) {
            this.dsResultTitle = dsResultTitle;
         }

         public void setGameCompany(String gameCompany) {
            this.gameCompany = gameCompany;
         }

         public void setGameText(String gameText) {
            this.gameText = gameText;
         }

         public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
         }

         public void setWinSwitch(int winSwitch) {
            this.winSwitch = winSwitch;
         }
      }

      /**
       * The log section has the same shape as the save section, minus the result-detail string.
       */
      public static class LogDetailDTO {

         private String gameText;
         private String gameTitle;
         private int    isMust;
         private int    winSwitch;

         public String getGameText() {
            return gameText;
         }

         public String getGameTitle() {
            return gameTitle;
         }

         public int getIsMust() {
            return isMust;
         }

         public int getWinSwitch() {
            return winSwitch;
         }

         public void setGameText(String gameText) {
            this.gameText = gameText;
         }

         public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
         }

         public void setWinSwitch(int winSwitch) {
            this.winSwitch = winSwitch;
         }
      }

      /**
       * Besides title, text, company and winSwitch, the user-once section holds two nested link
       * objects, gameSecret and gameService, and each is null until set.
       */
      public static class UserOnceDetailDTO {

         private String          gameCompany;
         /**
          * Both link objects are read through plain getters with no fallback, unlike the
          * empty-string getters in InitBean.
          */
         private GameSecretDTO   gameSecret;
         private GameServiceDTO  gameService;
         private String          gameText;
         private String          gameTitle;
         private int             winSwitch;

         public String getGameCompany() {
            return gameCompany;
         }

         public GameSecretDTO getGameSecret() {
            return gameSecret;
         }

         public GameServiceDTO getGameService() {
            return gameService;
         }

         public String getGameText() {
            return gameText;
         }

         public String getGameTitle() {
            return gameTitle;
         }

         public int getWinSwitch() {
            return winSwitch;
         }

         public void setGameCompany(String gameCompany) {
            this.gameCompany = gameCompany;
         }

         public void setGameSecret(GameSecretDTO gameSecret) {
            this.gameSecret = gameSecret;
         }

         public void setGameService(GameServiceDTO gameService) {
            this.gameService = gameService;
         }

         public void setGameText(String gameText) {
            this.gameText = gameText;
         }

         public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
         }

         public void setWinSwitch(int winSwitch) {
            this.winSwitch = winSwitch;
         }

         /**
          * A keyword-and-URL pair. It has the same two fields as GameSecretDTO but is a separate
          * type, so the two are not interchangeable.
          */
         public static class GameServiceDTO {

            private String keyWord;
            private String url;

            public String getKeyWord() {
               return keyWord;
            }

            public String getUrl() {
               return url;
            }

            public void setKeyWord(String keyWord) {
               this.keyWord = keyWord;
            }

            public void setUrl(String url) {
               this.url = url;
            }
         }

         /**
          * Kept as its own type; both strings are null when the reply omits them.
          */
         public static class GameSecretDTO {

            private String keyWord;
            private String url;

            public String getKeyWord() {
               return keyWord;
            }

            public String getUrl() {
               return url;
            }

            public void setKeyWord(String keyWord) {
               this.keyWord = keyWord;
            }

            public void setUrl(String url) {
               this.url = url;
            }
         }
      }
   }
}
