/*
 * Background task that unpacks game data into NativeEngine.getDataDir() before the native view
 * starts. doInBackground runs extract, which uses the expansion OBB file if present, otherwise the
 * GameData assets inside the installed APK, otherwise starts the expansion downloader and waits
 * for it. extractZip skips all work unless the packaged assetAndroidVersion number is newer than
 * the device copy or cannot be compared; otherwise it writes only entries whose CRC differs from a
 * checksum map saved between runs. onPostExecute reads extractResult and either calls
 * startNativeView or shows an error dialog that finishes the activity.
 */
package com.belnotor.vinlandrevival;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceUnpacker extends AsyncTask<Void, Void, Void> {

	/**
	 * Outcome read by onPostExecute; it stays false unless a call to extractZip completes and sets
	 * it.
	 */
	boolean extractResult = false;
	/**
	 * Set to true by extract while it waits on the expansion download; the wait loop ends only
	 * once something sets it back to false.
	 */
	boolean isPause = false;
	DownloadProgressInfo progress;
	IStub downloader_client_stub;
	
	/**
	 * A target passes if it equals the directory or starts with the directory plus a separator.
	 * The added separator keeps "/data/game2/x" from passing for the base "/data/game", and
	 * canonical paths resolve ".." segments and symlinks first.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * Reads the archive in two passes and returns false on any failure that reaches its catch
	 * blocks. The first pass (skipped in dev builds) decides whether extraction is needed at all.
	 * If insideAssetsPath is non-empty, the second pass keeps only entries that contain it.
	 */
	private boolean extractZip(String pathOfZip, String pathToExtract, String insideAssetsPath)
	{
		Log.e("extract resourses", "Extract start for " + pathOfZip+" "+pathToExtract + " " +insideAssetsPath);
		// Serialized HashMap from output file path to zip CRC, kept between runs so unchanged
		// files are not rewritten.
		String checksumPath = NativeEngine.getDataDir() + "/checksums";
		int BUFFER_SIZE = 1024;
		byte[] buffer = new byte[BUFFER_SIZE];
		// Starts empty, so without a readable checksum file every file entry counts as new.
		HashMap<String, Long> CheckSums = new HashMap<String, Long>();
		 try
		 { 
			    File f = new File(pathToExtract);
		        if(!f.isDirectory()) {
		            f.mkdirs();
		        }
		        ZipInputStream zin = new ZipInputStream(new FileInputStream(pathOfZip));
			    ZipEntry ze = null;
			    boolean needExtract = false;
			    if(Consts.DEV_BUILD == false)
			    {
			    	// compare the resource version in the package with the one on the device
			    	boolean haveVersionNum = false;
				    // Stops at the first entry whose name contains assetAndroidVersion; if there
				    // is no such entry, needExtract stays false and the method returns true
				    // without extracting.
				    while ((ze = zin.getNextEntry()) != null && !haveVersionNum) 
				    {
				    	if(!ze.getName().contains("assetAndroidVersion"))
				    	{
				    		zin.closeEntry();
				    		continue;
				    	}
				    	int size;
				    	String resourseVersionPackage = "";
				    	// Reads the whole entry as text, decoding each chunk separately with the
				    	// platform charset.
				    	while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
				    		resourseVersionPackage += new String(buffer, 0, size);
				    	}
				    	Log.e("ResourceVersionPackage", resourseVersionPackage);
				    	String deviceVersionPackage = "";
				    	File expPath = new File(NativeEngine.getDataDir() + "/assetAndroidVersion");
				    	if(expPath.exists())
				    	{
				    	FileInputStream checkForVersionFile = new FileInputStream(expPath);
				    	
				    	while ((size = checkForVersionFile.read(buffer, 0, buffer.length)) != -1) {
				    		deviceVersionPackage += new String(buffer, 0, size);
				    	}
				    	checkForVersionFile.close();
				    	}
				    	Log.e("DeviceVersionPackage", deviceVersionPackage);
				    zin.closeEntry();
				    // Extraction is needed if either version text is empty or the package number
				    // is larger: "12" over "11" extracts, "11" over "11" does not. Non-numeric
				    // text throws NumberFormatException, which the outer catch turns into false.
				    if(resourseVersionPackage.length() > 0 && deviceVersionPackage.length() > 0)
				    {
				    	if(Integer.parseInt(resourseVersionPackage) > Integer.parseInt(deviceVersionPackage))
				    		needExtract = true;
				    }
				    else
				    	needExtract = true;
				    haveVersionNum = true;
				    }
			    }
			    else
			    	needExtract=true;
			    // The first pass consumed the stream, so it is closed here and a fresh one is
			    // opened for extraction below.
			    zin.close();
			    Log.e("extract resourses", "need extract: " + needExtract);
			    if(needExtract==false)
			    return true;
			    try {
			    	File file = new File(checksumPath);
    				// Unchecked cast of whatever the file holds; any read failure leaves the map
    				// empty, which forces every file to be rewritten.
    				FileInputStream fCheckSums = new FileInputStream(file);
					ObjectInputStream s = new ObjectInputStream(fCheckSums);
		            CheckSums = (HashMap<String, Long>) s.readObject();
		            s.close();
		        }
		        catch(Exception e)
		        {
		        	Log.e("Extract", "No checksum file found");
		        }
			    zin = new ZipInputStream(new FileInputStream(pathOfZip));
			    
			    try{
			        // while there are entries I process them
			        while ((ze = zin.getNextEntry()) != null)
			        {
			            String strTempDirPath = pathToExtract + "/" + ze.getName();
			            // With a filter set, entries that do not contain it anywhere in their name
			            // are skipped.
			            if(insideAssetsPath.length() > 0 && ze.getName().contains(insideAssetsPath) == false)
			            {
			            	zin.closeEntry();
			            	continue;
			            }
			            // Example: the filter "assets/GameData/" and the entry
			            // "assets/GameData/maps/a.dat" produce pathToExtract + "/maps/a.dat".
			            String unzipFilePath = insideAssetsPath.length() > 0 ? 
			            		pathToExtract + "/" + ze.getName().substring(ze.getName().indexOf(insideAssetsPath)+insideAssetsPath.length()):
			            		pathToExtract + "/" + ze.getName();
			            // Entries whose resolved path leaves pathToExtract, such as names with
			            // ".." segments, are skipped instead of written.
			            if (!isInsideDir(new File(pathToExtract), new File(unzipFilePath)))
			            {
			            	Log.e("Extract", "Skipping entry outside extract dir: " + ze.getName());
			            	zin.closeEntry();
			            	continue;
			            }
			            if (!ze.isDirectory())
			        	{
			            	
			            	needExtract = false;
			            	// getCrc returns -1 when the CRC is not known, and the negative checks
			            	// below treat that as changed.
			            	long curCrc = ze.getCrc();
			            	if(CheckSums.containsKey(unzipFilePath) == false)
			            	{
			            		needExtract = true;
			            	}
			            	else if(CheckSums.get(unzipFilePath)!=curCrc || curCrc < 0 || CheckSums.get(unzipFilePath) < 0)
			            	{
			            		Log.e("Need extract", "Checksum not equal");
			            		needExtract = true;
			            	}
			            		
			            	// Recorded whether or not the file is rewritten; the map is saved only
			            	// if the whole pass succeeds.
			            	CheckSums.put(unzipFilePath, curCrc);
			            	if(!needExtract)
			            		continue;
			            	File unzipFile = new File(unzipFilePath);
			            	File parentDir = unzipFile.getParentFile();
			                
			                // A missing parent directory that cannot be created throws, and the
			                // catch below turns that into false.
			                if( !parentDir.exists() && !parentDir.mkdirs() )
			                {
			                    throw new IllegalStateException(String.format( "Couldn't create dir: %s", parentDir));
			                }

			                BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(unzipFile), BUFFER_SIZE);
	                        
			                try {
			                    int size;
			                    while((size = zin.read(buffer, 0, buffer.length)) != -1) 
			                    { 
			                    	fout.write(buffer, 0, size);
			                    }
			                    
			                    zin.closeEntry();
			                }
			                catch(Exception e) 
			                {
			                	Log.e("Exception", "Unzip exception 1:" + e.toString());
			                    return false;
			                }
			                finally 
			                {
			                    // Closed in every case; after a copy error the method returns
			                    // false before the checksum map is saved.
			                    fout.flush();
			                    fout.close();
			                }
			            }
			            else
			            {
			            	// Directory entries only create the directory.
			            	File unzipFile = new File(unzipFilePath);
				            if(!unzipFile.isDirectory()) {
				                unzipFile.mkdirs();
				            }

			            }
			        }
			    } catch(Exception e) {
			    	Log.e("Exception", "Unzip exception2 :" + e.toString());
	            	return false;
			    }finally {
			    	zin.close();
			    }
		 }
		 catch(Exception e)
		 {
			 return false;
		 }
		 // Runs only after a full successful pass; a failure here is just logged, and the method
		 // still returns true.
		 try{
	    	File file = new File(checksumPath);
            FileOutputStream f = new FileOutputStream(file);
            ObjectOutputStream s = new ObjectOutputStream(f);
            s.writeObject(CheckSums);
            s.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
	    return true;
	}
	/**
	 * Looks for <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
	 * example, versionCode 12 gives main.12.com.belnotor.vinlandrevival.obb. Without it, the
	 * method uses the APK's assets/GameData/ if present, or else starts the expansion download and
	 * runs again afterwards.
	 */
	public void extract() throws PackageManager.NameNotFoundException 
	{
		Log.e("extract resourses", "Extract start");
		// Every source unpacks into the native engine's data directory.
		String pathToExtract = NativeEngine.getDataDir();
		
		
		String packageName = FullscreenActivity.mSingleton.getApplicationContext().getPackageName();
		File root = android.os.Environment.getExternalStorageDirectory();                 
	    // Builds the OBB path described above from external storage, the package name and the
	    // installed versionCode.
	    String path = root.toString()+"/Android/obb/"+ packageName + File.separator + "main." ;
			    path+=FullscreenActivity.mSingleton.getPackageManager().getPackageInfo(FullscreenActivity.mSingleton.getPackageName(), 0).versionCode +
	    		 "." + packageName + ".obb";
			    
	    File expPath = new File(path);
	    if(expPath.exists())
	    {
	    	Log.e("extract resourses", "Extract try obb");
		    try {
		    	// No filter is given, so the whole OBB is unpacked at the top level of the data
		    	// directory.
		    	extractResult = extractZip(expPath.getPath(), pathToExtract, "");
			} catch (Exception e) {
				Log.e("extract resourses", "Extract exception" + e.getMessage());
				extractResult = false;
			}
	    }
	    else
	    {
	    	 AssetManager aManager = FullscreenActivity.mSingleton.getAssets();
	    	 
	         String[] rootAssetDir = null;
			try {
				// list("") returns the top-level asset names; an IOException leaves the array
				// null, which counts as having no assets.
				rootAssetDir = aManager.list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
	         boolean hasAssets = false;
	         if(rootAssetDir != null)
	         for(int i = 0; i < rootAssetDir.length; i++)
	         {
	        	 if(rootAssetDir[i].equals("GameData") == true)
	        		 hasAssets = true;
	         }
	         if(hasAssets)
	         {
				PackageManager pm = FullscreenActivity.mSingleton.getPackageManager();
				// Finds the APK file by scanning installed packages for the hard-coded package
				// name; the last match wins, and no match leaves the path empty.
				List<ApplicationInfo> apps = pm.getInstalledApplications(0);
				String vikingsLocation = "";
				for (ApplicationInfo app : apps) 
				{ 
					if (app.packageName.equals("com.belnotor.vinlandrevival"))
						vikingsLocation = app.sourceDir;
				}
				
				Log.e("extract resourses", "Vikings location: " + vikingsLocation);
		    	File expPath1 = new File(vikingsLocation);
		    	if(expPath1.exists())
		    	{
		    		Log.e("extract resourses", "Extract try apk");
		    		try {
		    			// Only entries under assets/GameData/ are extracted, and that prefix is
		    			// dropped from the output paths.
		    			extractResult = extractZip(expPath1.getPath(), pathToExtract, "assets/GameData/");
					} catch (Exception e) {
						Log.e("extract resourses", "Extract exception" + e.getMessage());
						extractResult = false;
					}
		    	}
		    	else
		    	{
		    		Log.e("extract resourses", "APK NOT FOUND!");
		    		extractResult = false;
		    	}
	       }
	       else
	       {
	    	    // Relaunch intent for the same activity that copies the current intent's action
	    	    // and categories; it is given to the downloader service as the intent to launch.
	    	    Intent launchIntent = new Intent(FullscreenActivity.mSingleton,	FullscreenActivity.mSingleton.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP).setAction(FullscreenActivity.mSingleton.getIntent().getAction());
			    if (FullscreenActivity.mSingleton.getIntent().getCategories() != null) {
			        for (String category : FullscreenActivity.mSingleton.getIntent().getCategories()) {
			            launchIntent.addCategory(category);
			        }
			    }
			    PendingIntent pendingIntent = PendingIntent.getActivity(FullscreenActivity.mSingleton, 0,launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    int startResult = 0;
			    try {
			        startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(FullscreenActivity.mSingleton,
			        		pendingIntent, ObbDownloaderService.class);
			    } catch (PackageManager.NameNotFoundException e) {

			        e.printStackTrace();
			        throw new RuntimeException("Impossible: failed to find own class");
			    }
			    // When no download is required, the method returns with extractResult unchanged.
			    if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
			    {
			        return;
			    }

			    // wait until the download finishes, then try again
			    isPause = true;
			    
			      // Polls every 100 ms until isPause becomes false, then calls extract again to
			      // retry from the OBB check; each retry that still finds no OBB repeats this wait
			      // recursively.
			      while(isPause == true)
			      try {
			    	  if(progress != null)
			    	  {
			    		  
			    	  }
			    	  
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			      extract();
	       }
	    }
    	Log.e("extract resourses", "Extract complete");
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground; the dialog cannot be cancelled, and its only
		// button closes the activity.
		if (extractResult)
		{
			FullscreenActivity.mSingleton.startNativeView();
		}
		else
		{
			AlertDialog ad = new AlertDialog.Builder(FullscreenActivity.mSingleton).create();
			   ad.setCancelable(false); // This blocks the 'BACK' button
			   ad.setMessage("Something going wrong...");
			   ad.setButton("OK", new DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
			           dialog.dismiss();       
			           FullscreenActivity.mSingleton.finish();
			       }
			   });
			   ad.show();
		}
	}
	@Override
	protected Void doInBackground(Void... params) {
		// A NameNotFoundException from getPackageInfo is only logged, which leaves extractResult
		// false, so onPostExecute shows the error dialog.
		try {
			extract();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
