/*
 * Holds the fields of one app entry and turns them into, and back from, a compact JSON string
 * whose keys are the single letters a to z, with the extra task list nested under "s". toJson and
 * fromJson must use the same letter for each field, so a key change has to be made in both. Task
 * and download status are not stored here. They are looked up by adId through DiyOfferWallManager
 * on every read, and toString builds a labelled text form from the fields plus those lookups.
 */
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
  /**
   * Written and read under key "c", but the task status shown by toStringBuilder comes from
   * getAdTaskStatus, not from this field.
   */
  protected int adStatus;
  protected int adWeight;
  protected String adDesc;
  /**
   * Key for the task and download status lookups. After fromJson it is -1 when key "b" is absent.
   */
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
   * Writes every field under its letter key. Key "s" is left out when extraTaskList is null, and
   * fromJson then keeps whatever list the object already had.
   */
  String toJson()
  {
    JSONObject obj = new JSONObject();
    JsonUtils.put(obj, "a", pointsUnit);
    JsonUtils.put(obj, "b", adId);
    JsonUtils.put(obj, "c", adStatus);
    JsonUtils.put(obj, "d", packageName);
    JsonUtils.put(obj, "e", versionCode);
    JsonUtils.put(obj, "f", adDesc);
    JsonUtils.put(obj, "g", appName);
    JsonUtils.put(obj, "h", iconUrl);
    JsonUtils.put(obj, "i", adSlogan);
    JsonUtils.put(obj, "j", appSize);
    JsonUtils.put(obj, "k", points);
    JsonUtils.put(obj, "l", adForm);
    JsonUtils.put(obj, "m", url);
    JsonUtils.put(obj, "n", adType);
    JsonUtils.put(obj, "o", taskSteps);
    JsonUtils.put(obj, "p", adTag);
    JsonUtils.put(obj, "q", adNote);
    JsonUtils.put(obj, "r", adBonus);
    if (this.extraTaskList != null)
      JsonUtils.put(obj, "s", this.extraTaskList.toJson());
    JsonUtils.put(obj, "t", actionType);
    JsonUtils.put(obj, "u", installCount);
    JsonUtils.put(obj, "v", adScore);
    JsonUtils.put(obj, "w", rewardsCount);
    JsonUtils.put(obj, "x", adLevel);
    JsonUtils.put(obj, "y", adRank);
    JsonUtils.put(obj, "z", adWeight);
    return obj.toString();
  }

  void setAdId(int id)
  {  
      adId = id;
  }

  void setExtraTaskList(AppExtraTaskObjectList extraTaskList)
  {
    this.extraTaskList = extraTaskList;
  }

  /**
   * Missing keys take defaults: "" for pointsUnit, null for the other strings, -1 for adId,
   * adStatus, versionCode, points and adForm, and 0 for the rest. If the text cannot be parsed,
   * the JSONObject constructor throws before any field is assigned. The exception is swallowed and
   * the object keeps its previous values.
   */
  void fromJson(String json)
  {
    try
    {
      JSONObject obj = new JSONObject(json);
      pointsUnit = JsonUtils.getString(obj, "a", "");
      adId = JsonUtils.getInt(obj, "b", -1);
      adStatus = JsonUtils.getInt(obj, "c", -1);
      packageName = JsonUtils.getString(obj, "d", null);
      versionCode = JsonUtils.getInt(obj, "e", -1);
      adDesc = JsonUtils.getString(obj, "f", null);
      appName = JsonUtils.getString(obj, "g", null);
      iconUrl = JsonUtils.getString(obj, "h", null);
      adSlogan = JsonUtils.getString(obj, "i", null);
      appSize = JsonUtils.getString(obj, "j", null);
      points = JsonUtils.getInt(obj, "k", -1);
      adForm = JsonUtils.getInt(obj, "l", -1);
      url = JsonUtils.getString(obj, "m", null);
      adType = JsonUtils.getString(obj, "n", null);
      taskSteps = JsonUtils.getString(obj, "o", null);
      adTag = JsonUtils.getString(obj, "p", null);
      adNote = JsonUtils.getString(obj, "q", null);
      adBonus = JsonUtils.getInt(obj, "r", 0);
      String extraTasksJson = JsonUtils.getString(obj, "s", null);
      if (extraTasksJson != null)
      {
        // An existing list is reused and refilled through its own fromJson. A new one is created
        // only when none exists yet.
        if (extraTaskList == null)
          extraTaskList = new AppExtraTaskObjectList();
        extraTaskList.fromJson(extraTasksJson);
      }
      actionType = JsonUtils.getInt(obj, "t", 0);
      installCount = JsonUtils.getInt(obj, "u", 0);
      adScore = JsonUtils.getInt(obj, "v", 0);
      rewardsCount = JsonUtils.getInt(obj, "w", 0);
      adLevel = JsonUtils.getInt(obj, "x", 0);
      adRank = JsonUtils.getInt(obj, "y", 0);
      adWeight = JsonUtils.getInt(obj, "z", 0);
    }
    catch (JSONException e)
    {
      
    }
  }

  int getAdStatus()
  {
    return adStatus;
  }

  void setAdStatus(int adStatus)
  {
      this.adStatus=adStatus;
  }

  void setPackageName(String packageName)
  {
      this.packageName=packageName;
  }

  String getAdDesc()
  {
    return adDesc;
  }

  void setAdDesc(String adDesc)
  {    
    this.adDesc = adDesc;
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
  void setPoints(int points)
  {
      this.points=points;
  }
  
  String getAdTag()
  {
    return adTag;
  }
  void setAdSlogan(String adSlogan)
  {
      this.adSlogan=adSlogan;
  }
 
  void setAdBonus(int adBonus)
  {
      this.adBonus=adBonus;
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
  void setActionType(int actionType)
  {
      this.actionType=actionType;
  }

  int getAdBonus()
  {
    return adBonus;
  }
  
  /**
   * Converts HTML line breaks to newlines, so "Install<br>Open" becomes "Install\nOpen". A null
   * argument throws NullPointerException. fromJson assigns taskSteps without this conversion.
   */
  void setTaskSteps(String taskstep)
  {
        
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
 
  void setUrl(String url)
  {
      this.url=url;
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
   * Maps numeric codes to display text before appending the labelled fields. Any Throwable is
   * swallowed and the builder is returned with whatever had been appended so far, which may be
   * nothing when a status lookup fails.
   */
  protected synchronized StringBuilder toStringBuilder(String title)
  {
    StringBuilder builder = new StringBuilder();
    try
    {
      String taskStatus = "";
      // Task status 1, 2 and 4 have texts. Status 0 and any other value leave the text empty.
      switch (getAdTaskStatus())
      {
      case 1:
    	  taskStatus=Constants.adTaskStatusText1();
    	  break;
      case 2:
    	  taskStatus=Constants.adTaskStatusText2();
    	  break;
      case 4:
    	  taskStatus=Constants.adTaskStatusText4();
    	  break;
      case 0:
      default:
      }
      String type = "";
      // Only action types 3 and 5 get a text. 1, 2, 4 and unknown values append an empty string.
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
      // Forms 0, 1 and 2 have their own text. 3 and any other value, including the -1 that
      // fromJson sets when "l" is missing, fall to the generic text.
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
      // Download status 0, 1 and 2 map to texts. Any other value appends an empty string.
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
      builder.append(title);
      builder.append(Constants.adIdLabel()).append(adId);
      builder.append(Constants.appNameLabel()).append(appName);
      builder.append(Constants.packageNameLabel()).append(packageName);
      builder.append(Constants.versionCodeLabel()).append(versionCode);
      builder.append(Constants.iconUrlLabel()).append(iconUrl);
      builder.append(Constants.adSloganLabel()).append(adSlogan);
      builder.append(Constants.appSizeLabel()).append(appSize);
      builder.append(Constants.pointsLabel()).append(points);
      builder.append(Constants.pointsUnitLabel()).append(pointsUnit);
      builder.append(Constants.actionTypeLabel()).append(type);
      builder.append(Constants.taskStatusLabel()).append(taskStatus);
      builder.append(Constants.downloadStatusLabel()).append(adDowStatus);
      builder.append(Constants.taskStepsLabel()).append(taskSteps);
      builder.append(Constants.urlLabel()).append(getUrl());
      builder.append(Constants.adFormLabel()).append(form);
      builder.append(Constants.rewardsCountLabel()).append(rewardsCount);
      // Appends the literal "null" when there is no extra task list.
      builder.append(Constants.extraTaskListLabel()).append(extraTaskList == null ? "null" :extraTaskList.toString());
    }
    catch (Throwable e)
    {
         
    }
    return builder;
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
   * toStringBuilder already catches everything it throws, so the fallback to Object's form is
   * reached only if summaryTitle or the final toString fails.
   */
  @Override
public synchronized String toString()
  {
    try
    {
      return toStringBuilder(Constants.summaryTitle()).toString();
    }
    catch (Throwable e)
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
   * Queried on each call rather than cached, so two calls can return different values if the
   * stored setting changes between them.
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
   * Uses queryIntSetting rather than the OrZero variant used for download status. The result for
   * an id with no stored setting is decided there.
   */
  public int getAdTaskStatus()
  {
    return DiyOfferWallManager.queryIntSetting(adId);
  }

  /**
   * Returns url only when adForm is 0. For adForm 2, both this and getGoogleAdDownloadUrl return
   * null, while getUrl still returns the url.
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

  @Deprecated
  public String getGoogleAdDownloadUrl()
  {
    // Returns url only when adForm is 1, and null for every other form.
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
