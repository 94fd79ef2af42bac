/*
 * Keeps an ordered log of progress reports for one operation and measures how long it has run.
 * update appends a timestamped ProgressInfo, and a report at 0 percent restarts the clock.
 * duration is the time from that start to the latest report.
 */
package com.dalvavo.util;

import java.util.LinkedList;

public class OperationProgress
{
  public LinkedList<ProgressInfo> getProgress()
  {
    return progress_;
  }

  public void update( String progressMessage, float progressPercentage )
  {
    // Negative percentages are dropped without being logged.
    if ( progressPercentage < 0 )
      return;
    ProgressInfo progressInfo = new ProgressInfo(progressMessage, progressPercentage);
    
    synchronized( progress_ )
    {
      if ( progressPercentage == 0 ) 
        startTime_ = System.currentTimeMillis();
      progress_.add(progressInfo);
    }
  }
  
  public long getStartTime() {return startTime_; }
  
  public long duration() 
  {
    synchronized( progress_ )
    {
      if(progress_.size() == 0 )
        return 0;
      // Before any 0 percent report, startTime_ is zero, so this returns the last report's
      // absolute time in milliseconds.
      return progress_.getLast().getUpdateTime() - startTime_;
    }
  }
  
  private long startTime_;                    // in milliseconds
  final LinkedList<ProgressInfo> progress_ = new LinkedList<ProgressInfo>();
}
