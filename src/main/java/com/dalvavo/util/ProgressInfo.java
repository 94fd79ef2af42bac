/*
 * Holds one progress report: a message, a percentage and the time the report was made. The
 * constructor stamps the current time in milliseconds, which OperationProgress uses for duration.
 * The setters let every field be changed afterwards.
 */
package com.dalvavo.util;

public class ProgressInfo
{
  public String getProgressMessage()
  {
    return progressMessage_;
  }

  public void setProgressMessage(String progressMessage)
  {
    this.progressMessage_ = progressMessage;
  }

  public float getProgressPercentage()
  {
    return progressPercentage_;
  }

  public void setProgressPercentage(float progressPercentage)
  {
    this.progressPercentage_ = progressPercentage;
  }
  
  public long getUpdateTime() {
    return updateTime_;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime_ = updateTime;
  }
  
  public ProgressInfo(String progressMessage, float progressPercentage) {
    progressMessage_     = progressMessage;
    progressPercentage_  = progressPercentage;
    updateTime_          = System.currentTimeMillis();
  }

  private String progressMessage_;
  private float  progressPercentage_;
  private long   updateTime_;          // in milliseconds
}
