package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.Constants;
import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSummaryObject
  implements Serializable
{
  protected int actionType;
  protected int adBonus;
  protected int adForm;
  protected String adNote;
  protected int adRank;
  protected String adSlogan;
  protected int adStatus;
  protected int adWeight;
  protected String adDesc;
  protected int adId;
  protected int adScore;
  protected String adTag;
  protected String adType;
  protected String appName;
  protected String appSize;
  protected AppExtraTaskObjectList extraTaskList;
  protected int adLevel;
  protected String iconUrl;
  protected int installCount;
  protected String packageName;
  protected int points;
  protected String pointsUnit;
  protected int rewardsCount;
  protected String taskSteps;
  protected String url;
  protected int versionCode;

  /**
   * Each field is written under a one-letter key, "a" to "z". fromJson reads the same keys, so
   * renaming or reordering a key here must be matched there.
   */
  String toJson()
  {
    JSONObject localJSONObject = new JSONObject();
    JsonUtils.put(localJSONObject, "a", pointsUnit);
    JsonUtils.put(localJSONObject, "b", Integer.valueOf(adId));
    JsonUtils.put(localJSONObject, "c", Integer.valueOf(adStatus));
    JsonUtils.put(localJSONObject, "d", packageName);
    JsonUtils.put(localJSONObject, "e", Integer.valueOf(versionCode));
    JsonUtils.put(localJSONObject, "f", adDesc);
    JsonUtils.put(localJSONObject, "g", appName);
    JsonUtils.put(localJSONObject, "h", iconUrl);
    JsonUtils.put(localJSONObject, "i", adSlogan);
    JsonUtils.put(localJSONObject, "j", appSize);
    JsonUtils.put(localJSONObject, "k", Integer.valueOf(points));
    JsonUtils.put(localJSONObject, "l", Integer.valueOf(adForm));
    JsonUtils.put(localJSONObject, "m", url);
    JsonUtils.put(localJSONObject, "n", adType);
    JsonUtils.put(localJSONObject, "o", taskSteps);
    JsonUtils.put(localJSONObject, "p", adTag);
    JsonUtils.put(localJSONObject, "q", adNote);
    JsonUtils.put(localJSONObject, "r", Integer.valueOf(adBonus));
    // Key "s" is left out entirely when there is no extra task list. fromJson then keeps whatever
    // list the object already holds.
    if (this.extraTaskList != null)
      JsonUtils.put(localJSONObject, "s", this.extraTaskList.toJson());
    JsonUtils.put(localJSONObject, "t", Integer.valueOf(actionType));
    JsonUtils.put(localJSONObject, "u", Integer.valueOf(installCount));
    JsonUtils.put(localJSONObject, "v", Integer.valueOf(adScore));
    JsonUtils.put(localJSONObject, "w", Integer.valueOf(rewardsCount));
    JsonUtils.put(localJSONObject, "x", Integer.valueOf(adLevel));
    JsonUtils.put(localJSONObject, "y", Integer.valueOf(adRank));
    JsonUtils.put(localJSONObject, "z", Integer.valueOf(adWeight));
    return localJSONObject.toString();
  }

  void setAdId(int id)
  {  
      adId = id;
  }

  void setExtraTaskList(AppExtraTaskObjectList extraUpsdkList)
  {
    extraTaskList = extraUpsdkList;
  }

  /**
   * Restores the fields from a string written by toJson, using the same one-letter keys. A missing
   * key gives -1 for adId, adStatus, versionCode, points and adForm, "" for pointsUnit, null for
   * the other strings, and 0 for adBonus and the ints from "t" onward.
   */
  void fromJson(String json)
  {
    try
    {
      // A malformed string makes this constructor throw before any field is assigned, and the
      // catch below swallows it, so the object keeps its previous values.
      JSONObject localJSONObject = new JSONObject(json);
      pointsUnit = JsonUtils.getString(localJSONObject, "a", "");
      adId = JsonUtils.getInt(localJSONObject, "b", -1);
      adStatus = JsonUtils.getInt(localJSONObject, "c", -1);
      packageName = JsonUtils.getString(localJSONObject, "d", null);
      versionCode = JsonUtils.getInt(localJSONObject, "e", -1);
      adDesc = JsonUtils.getString(localJSONObject, "f", null);
      appName = JsonUtils.getString(localJSONObject, "g", null);
      iconUrl = JsonUtils.getString(localJSONObject, "h", null);
      adSlogan = JsonUtils.getString(localJSONObject, "i", null);
      appSize = JsonUtils.getString(localJSONObject, "j", null);
      points = JsonUtils.getInt(localJSONObject, "k", -1);
      adForm = JsonUtils.getInt(localJSONObject, "l", -1);
      url = JsonUtils.getString(localJSONObject, "m", null);
      adType = JsonUtils.getString(localJSONObject, "n", null);
      taskSteps = JsonUtils.getString(localJSONObject, "o", null);
      adTag = JsonUtils.getString(localJSONObject, "p", null);
      adNote = JsonUtils.getString(localJSONObject, "q", null);
      adBonus = JsonUtils.getInt(localJSONObject, "r", 0);
      String str = JsonUtils.getString(localJSONObject, "s", null);
      if (str != null)
      {
        // An existing list is reused and filled in place rather than replaced. When "s" is absent
        // the current list is kept as it is.
        if (extraTaskList == null)
          extraTaskList = new AppExtraTaskObjectList();
        extraTaskList.fromJson(str);
      }
      actionType = JsonUtils.getInt(localJSONObject, "t", 0);
      installCount = JsonUtils.getInt(localJSONObject, "u", 0);
      adScore = JsonUtils.getInt(localJSONObject, "v", 0);
      rewardsCount = JsonUtils.getInt(localJSONObject, "w", 0);
      adLevel = JsonUtils.getInt(localJSONObject, "x", 0);
      adRank = JsonUtils.getInt(localJSONObject, "y", 0);
      adWeight = JsonUtils.getInt(localJSONObject, "z", 0);
      return;
    }
    catch (JSONException localJSONException)
    {
      
    }
  }

  int getAdStatus()
  {
    return adStatus;
  }

  void setAdStatus(int i)
  {
      adStatus=i;
  }

  void setPackageName(String packgname)
  {
      packageName=packgname;
  }

  String getAdDesc()
  {
    return adDesc;
  }

  void setAdDesc(String adesc)
  {    
    adDesc = adesc;
  }

  void setVersionCode(int versionCode)
  {
      this.versionCode=versionCode;
  }

  String getAdType()
  {
    return adType;
  }
  
  void setAppName(String name)
  {
      appName=name;
  }
  void setPoints(int ipoint)
  {
      points=ipoint;
  }
  
  String getAdTag()
  {
    return adTag;
  }
  void setAdSlogan(String slog)
  {
      adSlogan=slog;
  }
 
  void setAdBonus(int bns)
  {
      adBonus=bns;
  }
  String getAdNote()
  {
    return adNote;
  }
  void setAdType(String adtype)
  {
     adType=adtype;
  }
  @Deprecated
  void setActionType(int at)
  {
      actionType=at;
  }

  int getAdBonus()
  {
    return adBonus;
  }
  
  void setTaskSteps(String taskstep)
  {
        
    // Stored task steps use newlines instead of "<br>". A null argument throws here. fromJson
    // assigns taskSteps directly without this conversion.
    taskSteps = taskstep.replace("<br>", "\n");
  }

  void setInstallCount(int installcount)
  {
      installCount=installcount;
  }

  int getInstallCount()
  {
    return installCount;
  }
  
  void setAdTag(String tag)
  {
      adTag=tag;
  }
  
  void setAdScore(int adscore)
  {
    adScore = adscore;
  }

  int getAdScore()
  {
    return adScore;
  }

  void setAdNote(String note)
  {
      adNote=note;
  }
  
  void setAdRank(int rank)
  {
    adRank = rank;
  }

  int getAdRank()
  {
    return adRank;
  }

  void setPointsUnit(String unit)
  {
     pointsUnit=unit;
  }
  
  void setAdWeight(int weight)
  {
     adWeight=weight;
  }
  
  int getAdWeight()
  {
    return adWeight;
  }
 
  void setUrl(String url1)
  {
      url=url1;
  }
 
  void setAdForm(int form)
  {
      adForm=form;
  }  
  int getAdLevel()
  {
    return adLevel;
  }
  
  /**
   * Builds the readable summary used by toString. Any Throwable stops the building, and the text
   * appended so far is returned.
   */
  protected synchronized StringBuilder toStringBuilder(String indent)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      String str1 = "";
      // Task status is looked up per call from DiyOfferWallManager by adId, not from adStatus. For
      // 0 and unlisted values the text stays empty.
      switch (getAdTaskStatus())
      {
      case 1:
    	  str1=Constants.adTaskStatusText1();
    	  break;
      case 2:
    	  str1=Constants.adTaskStatusText2();
    	  break;
      case 4:
    	  str1=Constants.adTaskStatusText4();
    	  break;
      case 0:
      default:
      }
      String type = "";
      // Only action types 3 and 5 have text. Every other value shows as empty.
      switch (actionType)
      {
      case 3:
        type = Constants.actionTypeText3();
        break;
      case 5:
        type = Constants.actionTypeText5();
        break;
      case 1:
      case 2:
      case 4:
      }
      String form = "";
      // Form 3 and any unknown value share the "other" text.
      switch (adForm)
      {
      case 0:  
    	  form = Constants.adFormText0();
        break;
      case 1:
          form = Constants.adFormText1();
          break;
      case 2:  
          form = Constants.adFormText2();
        break;
      case 3:
      default:
       form = Constants.adFormTextOther();
       break;
      }
      String adDowStatus = "";
      // Any download status other than 0, 1 or 2 shows as empty.
      switch (getAdDownloadStatus())
      {
      case 2:
          adDowStatus = Constants.downloadStatusText2();
        break;
      case 1:
          adDowStatus = Constants.downloadStatusText1();
        break;
      case 0:
          adDowStatus = Constants.downloadStatusText0();
      }
      localStringBuilder.append(indent);
      localStringBuilder.append(Constants.adIdLabel()).append(Integer.valueOf(adId));
      localStringBuilder.append(Constants.appNameLabel()).append(appName);
      localStringBuilder.append(Constants.packageNameLabel()).append(packageName);
      localStringBuilder.append(Constants.versionCodeLabel()).append(Integer.valueOf(versionCode));
      localStringBuilder.append(Constants.iconUrlLabel()).append(iconUrl);
      localStringBuilder.append(Constants.adSloganLabel()).append(adSlogan);
      localStringBuilder.append(Constants.appSizeLabel()).append(appSize);
      localStringBuilder.append(Constants.pointsLabel()).append(Integer.valueOf(points));
      localStringBuilder.append(Constants.pointsUnitLabel()).append(pointsUnit);
      localStringBuilder.append(Constants.actionTypeLabel()).append(type);
      localStringBuilder.append(Constants.taskStatusLabel()).append(str1);
      localStringBuilder.append(Constants.downloadStatusLabel()).append(adDowStatus);
      localStringBuilder.append(Constants.taskStepsLabel()).append(taskSteps);
      localStringBuilder.append(Constants.urlLabel()).append(getUrl());
      localStringBuilder.append(Constants.adFormLabel()).append(form);
      localStringBuilder.append(Constants.rewardsCountLabel()).append(Integer.valueOf(rewardsCount));
      // An absent list is printed as the literal "null".
      localStringBuilder.append(Constants.extraTaskListLabel()).append(extraTaskList == null ? "null" :extraTaskList.toString());
    }
    catch (Throwable localThrowable)
    {
         
    }
    return localStringBuilder;
  }

  void setRewardsCount(int rewards)
  {
    rewardsCount = rewards;
  }

  void setAdLevel(int level)
  {
    adLevel = level;
  }

  /**
   * If building the summary throws, this falls back to Object.toString.
   */
  @Override
public synchronized String toString()
  {
    try
    {
      StringBuilder localStringBuilder = toStringBuilder(Constants.summaryTitle());
      return localStringBuilder.toString();
    }
    catch (Throwable exption)
    {
    }
    return super.toString();
  }

  @Deprecated
  public int getActionType()
  {
    return actionType;
  }

  
  /**
   * This is not a stored field. It is read from DiyOfferWallManager on every call.
   */
  public int getAdDownloadStatus()
  {
    return DiyOfferWallManager.queryIntSettingOrZero(adId);
  }

  public int getAdForm()
  {
    return adForm;
  }

  
  public int getAdId()
  {
    return adId;
  }

  public String getAdSlogan()
  {
    return adSlogan;
  }

  /**
   * This is not a stored field. Each call queries DiyOfferWallManager by adId.
   */
  public int getAdTaskStatus()
  {
    int settingValue = DiyOfferWallManager.queryIntSetting(adId);
    return settingValue;
  }

  /**
   * Returns url only when adForm is 0, otherwise null.
   */
  @Deprecated
  public String getApkDownloadUrl()
  {
    return adForm == 0 ? url : null;
  }

  public String getAppName()
  {
    return appName;
  }

  public String getAppSize()
  {
    return appSize;
  }

  public AppExtraTaskObjectList getExtraTaskList()
  {
    return extraTaskList;
  }

  /**
   * Returns url only when adForm is 1, otherwise null.
   */
  @Deprecated
  public String getGoogleAdDownloadUrl()
  {
    return adForm == 1 ? url : null;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getPackageName()
  {
    return packageName;
  }

  public int getPoints()
  {
    return points;
  }

  public String getPointsUnit()
  {
    return pointsUnit;
  }

  public int getRewardsCount()
  {
    return rewardsCount;
  }

  public String getTaskSteps()
  {
    return taskSteps;
  }

  public String getUrl()
  {
    return url;
  }

  public int getVersionCode()
  {
    return versionCode;
  }
}
