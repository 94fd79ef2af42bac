/*
 * Before an update is undeployed, confirms that the files it installed are unchanged in the
 * deployment. validate stores the update, the deployment and a fresh result in fields, then has a
 * zip scanner from the service locator walk the update archive with this object as its listener.
 * onNewFile compares each entry's deployed file with the checksum saved beside its backed-up copy.
 * Because this per-call state lives in fields, one instance must not run two validations at the
 * same time. The class is registered as implementation "2" of IUpdateUndeployValidator.
 */
package com.dalvavo.updater.rules;

import com.dalvavo.BaseException;
import com.dalvavo.api.util.IZipScanEventListener;
import com.dalvavo.api.util.IZipScanner;
import com.dalvavo.api.util.ZipScanEvent;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.updater.UpdateDeployException;
import com.dalvavo.updater.ValidationInfo;
import com.dalvavo.updater.api.IDeployment;
import com.dalvavo.updater.api.IUpdateUndeployValidator;
import com.dalvavo.updater.data.UpdateMetadata;
import com.dalvavo.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.ZipEntry;

public class DeployedMatchesUpdateUndeployValidator implements 
  IUpdateUndeployValidator,
  IZipScanEventListener
{
  static {
    ServiceLocator.getInstance().register( IUpdateUndeployValidator.class.getName(), "2",
      DeployedMatchesUpdateUndeployValidator.class.getName() );
  }

  public DeployedMatchesUpdateUndeployValidator()
  {
  }

  public ValidationInfo validate(UpdateMetadata update, IDeployment deployment)
  {
    validationInfo_ = ValidationInfo.makeValid();
    update_         = update;
    deployment_     = deployment;

    try {
      IZipScanner zipScan = (IZipScanner) ServiceLocator.getInstance().make(IZipScanner.class.getName());
      zipScan.addEventListener(this);
      zipScan.scan(update.getPath());
    }
    catch ( RuntimeException e ) {
      validationInfo_.setValid(false);
      validationInfo_.addValidationMessage( BaseException.stackTrace(e) );
    }
    catch ( Exception e ) {
      validationInfo_.setValid(false);
      validationInfo_.addValidationMessage( BaseException.stackTrace(e) );
    }

    return validationInfo_;
  }

  public void onNewFolder(ZipScanEvent evt) {
  }

  /**
   * The event source is taken to be an Object array whose second element is the ZipEntry. The
   * entry name is used as a path relative to both the deployment and the backup folders.
   */
  public void onNewFile(ZipScanEvent evt) throws Exception
  {
    Object  evtSource = evt.getSource();
    Object[] evtParts = (Object[])evtSource;
    ZipEntry zipEntry = (ZipEntry)evtParts[1];
    String   filePath = zipEntry.getName();

    System.out.println(filePath);
    // Descriptor files, rules files and .project entries are skipped.
    if ( !filePath.endsWith(UpdateMetadata.DESCRIPTOR_NAME_SUFFIX) && 
         !filePath.endsWith(UpdateMetadata.RULES_NAME_SUFFIX) && 
         !filePath.endsWith(".project") ) 
    {
      File   updateFile = new File(update_.getPath());
      // Backups are kept per archive under the repository's backup path. Example: archive
      // /u/fix1.zip with entry lib/a.jar gives backup <backup>/fix1.zip/lib/a.jar and deployed
      // file <deployment>/lib/a.jar.
      String backupBase = deployment_.getLocalUpdatesRepository().getBackupPath()+"/"+updateFile.getName();
      String deployBase = deployment_.getDeploymentPath()+"/";
      File   backupFile = new File(backupBase+"/"+filePath);
      File  deployedFile= new File(deployBase+ filePath);

      // An entry name whose ".." segments lead outside either folder marks the result invalid and
      // is not checksummed.
      if ( !isInside(new File(backupBase), backupFile) || !isInside(new File(deployBase), deployedFile) ) {
        validationInfo_.setValid(false);
        validationInfo_.addValidationMessage("File ["+ filePath + "] contained in update " + update_.getId()
          + " resolves outside of the deployment folder.\r\n");
        return;
      }

      String   deployedFileMd5 = FileUtil.hexMD5Checksum(deployedFile.getAbsolutePath());
      // The expected checksum is the first line of the ".md5" file next to the backed-up copy. If
      // that file is missing or unreadable, UpdateDeployException is thrown out of onNewFile.
      String       updateFileMd5 = updateFileMd5( backupFile.getAbsolutePath()+".md5" );
      if ( !deployedFileMd5.equals(updateFileMd5) ) {
      
        validationInfo_.setValid(false);
        validationInfo_.addValidationMessage("File currently deployed ["+  deployedFile.getAbsolutePath() 
          + "] is different from the one installed by update " + update_.getId() + "\r\n");
        validationInfo_.addValidationMessage("File currently deployed ["+  deployedFile.getAbsolutePath() + "] md5 is " + deployedFileMd5 + "\r\n");
        validationInfo_.addValidationMessage("Md5 of file ["+  filePath + "] contained in update " + update_.getId() + " is " + updateFileMd5 + "\r\n");
      }
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links, and the appended separator keeps a sibling
   * such as /deploy2 from matching base /deploy.
   */
  private static boolean isInside(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    if ( !basePath.endsWith(File.separator) )
      basePath += File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }

  /**
   * readLine gives null for an empty file, and the comparison in onNewFile then reports a
   * mismatch.
   */
  private String updateFileMd5(String updateFileMd5Path) throws UpdateDeployException 
  {
    String result = "";
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(updateFileMd5Path));
      result = reader.readLine();
    } catch (Exception e) {
      throw new UpdateDeployException(e.toString(),e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch ( IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  public void onScanCompleted(ZipScanEvent evt) {
  }

  private ValidationInfo validationInfo_ = null;
  private UpdateMetadata update_  = null;
  private IDeployment deployment_ = null;
}
