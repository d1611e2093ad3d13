/*
 * Keeps a shared list of download requests, runs at most a fixed number of them at once, and
 * reports their state as polled text. requestDownloadEvent and requestImage add a request and call
 * scheduleDownloads. That method posts start calls for pending requests to the activity's UI
 * thread, and each start runs a DownloadTask on its own thread. The task either streams the body
 * to a temporary file and renames it, or decodes an image and saves it with an optional thumbnail,
 * then records status, error and progress on the request. When it ends it marks the request
 * changed, may prune finished requests, and schedules the next batch, so the queue drains without
 * outside calls.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadManager
{
    private static String TAG = "Downloader";
     
    private Activity activity;
    /**
     * Cap on requests running at once; scheduleDownloads stops posting starts once active plus
     * newly posted requests reach it.
     */
    private int maxConcurrent = 2;
    /**
     * Raised by requestDownloadEvent, resetDownload and by tasks after pruning, and cleared by
     * isDownloadUpdated or clearUpdated; volatile because worker threads write it.
     */
    private volatile boolean downloadUpdated = false;
    /**
     * Shared by every file download: downloadFile installs it as the process-wide default cookie
     * handler, so cookies set by one response are sent on later requests until clearCookies
     * empties its store.
     */
    private CookieManager cookieManager = new CookieManager();

    /**
     * When true, each task that ends removes all finished requests from the list before scheduling
     * the next batch.
     */
    public volatile boolean resetFinished = false;
    /**
     * Every request in arrival order, finished ones included until removed; it is also the lock
     * for all walks over the list and for the final changed write of each task.
     */
    private ArrayList<DownloadRequest> downloads = new ArrayList<DownloadRequest>();

    public DownloadManager(Activity activity)
    {
        this.activity = activity;
    }
    
    public void clearCookies()
    {
    	CookieStore store = cookieManager.getCookieStore();
		List<HttpCookie> list = store.getCookies();
		
		int cnt = list.size();
		
		// An empty store is only logged, so removeAll runs just when there is something to delete.
		if(cnt > 0)
		{
			Logger.logInfo(TAG, "Deleting " + cnt + " cookies");
			store.removeAll();
		}
		else
		{
			Logger.logDebug(TAG, "No cookies to delete");
		}
    }

    public void clearUpdated()
    {
        Logger.logDebug(TAG, "Java::clearDownloadUpdated");
        downloadUpdated = false;
        // Clears per-request flags under the list lock, the same lock a finishing task holds when
        // it sets its flag.
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(r.changed)
                    r.changed = false;
            }
        }        
    }

    /**
     * Linear search by exact URL string, returning null when nothing matches; the URL is the key,
     * so two requests for one URL with different paths cannot coexist.
     */
    public DownloadRequest findRequest(String url)
    {
        DownloadRequest result = null;
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(url.equals(r.url))
                {
                    result = r;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Builds one line per request as status, progress, changed (1 or 0) and URL, so a half-done
     * transfer reads 0,50,1 followed by its URL; reading a request clears its changed flag, so
     * each change is reported once. Status 0 means unfinished, 200 success, and any other value an
     * HTTP code or 1 for a failure.
     */
    public String getDownloads()
    {
        Logger.logDebug(TAG, "Java::getDownloads");
        String result = "";
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                int changed = (r.changed) ? 1 : 0;
                result += (r.status + "," + r.progress + "," + changed + "," + r.url + "\n");
                r.changed = false;
            }
        }        
        Logger.logDebug(TAG, "Java::getDownloads done - " + result);
        return result;
    }

    /**
     * Counts requests whose start has run and which have not succeeded, failed or been cancelled.
     */
    public int countActive()
    {
        int cnt = 0;
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(r.isRunning())
                    cnt++;
            }
        }
        return cnt;        
    }

    public int countWaiting()
    {
        int cnt = 0;
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(r.isPending())
                    cnt++;
            }
        }        
        return cnt;        
    }

    /**
     * A list change is reported first and consumes the global flag; otherwise any request with
     * changed set answers yes, but those flags are left for getDownloads or clearUpdated to clear.
     */
    public boolean isDownloadUpdated()
    {
        if(downloadUpdated)
        {
            downloadUpdated = false;
            return true;
        }
        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(r.changed)
                {
                    Logger.logDebug(TAG, "Java::isDownloadUpdated - YES");                    
                    return true;
                }
            }
        }        

        return false;
    }

    public boolean isDownloading()
    {
        Logger.logDebug(TAG, "Java::isDownloading");

        synchronized(downloads)
        {
            for(DownloadRequest r : downloads)
            {
                if(r.isRunning())
                    return true;
            }
        }   
        return false;
    }

    public void requestDownload(String url, String localPath)
    {
        requestDownloadEvent(url, localPath, "");
    }

    /**
     * A URL already in the list is ignored whatever its state, so a finished request must be reset
     * before the same URL can be fetched again. A non-empty completeEvent is dispatched only after
     * success.
     */
    public void requestDownloadEvent(String url, String localPath, String completeEvent)
    {        
        if(findRequest(url) != null)
        {
            Logger.logDebug(TAG, "Java::requestDownload already issued");            
            return;
        }
 
        Logger.logDebug(TAG, "Java::requestDownload " + url + " to " + localPath);

        DownloadRequest r = new DownloadRequest();
        r.url = url;
        r.path = localPath;
        r.completeEvent = completeEvent;
        synchronized(downloads)
        {
            downloads.add(r);
        }
        // The new request is pending, so it may be posted for start at once if fewer than
        // maxConcurrent are active.
        scheduleDownloads();
        downloadUpdated = true;
    }

     /**
      * Queued like requestDownloadEvent, but the task decodes the body, re-encodes it as PNG and
      * may also write a square thumbnail of thumbnailSize pixels.
      */
     public void requestImage(String url, String localPath, String thumbnailPath, int thumbnailSize, String completeEvent)
     {
         if(findRequest(url) != null)
         {
             Logger.logDebug(TAG, "Java::requestImage already issued");
             return;
         }

         Logger.logDebug(TAG, "Java::requestImage " + url + " to " + localPath);

         DownloadRequest r = new DownloadRequest();
         r.url = url;
         r.path = localPath;
         r.isImage = true;
         r.thumbnailPath = thumbnailPath;
         r.thumbnailSize = thumbnailSize;
         r.completeEvent = completeEvent;
         synchronized(downloads)
         {
             downloads.add(r);
         }
         scheduleDownloads();
     }

    public void resetAllFinished()
    {
        Logger.logDebug(TAG, "Java::resetAllFinished resetting finished downloads");
        synchronized(downloads)
        {
            int originalSize = downloads.size();
            int removeCnt = 0;
            // Removing through the iterator lets entries be dropped during the walk without a
            // ConcurrentModificationException; finished covers success, any error and
            // cancellation.
            Iterator<DownloadRequest> i = downloads.iterator();
            while (i.hasNext()) 
            {
                DownloadRequest r = i.next();

                if(r.isFinished())
                {
                    removeCnt++;
                    i.remove();
                }
            }
            Logger.logDebug(TAG, "Java::resetAllFinished reset " + removeCnt + " downloads leaving " + originalSize);
        }
    }

    /**
     * Only a started request has a task to notice the cancelled flag; the request leaves the list
     * either way, and its task, which still holds the request, stops after its next read.
     */
    public void resetDownload(String url)
    {
        Logger.logDebug(TAG, "Java::resetDownload removing download " + url);
        synchronized(downloads)
        {
            // findRequest locks the same list again, which Java monitors allow for the thread that
            // already owns it.
            DownloadRequest r = findRequest(url);            
            if(r != null)
            {     
                if(r.task != null)
                {
                    r.cancelled = true;
                    Logger.logDebug(TAG, "Java::resetDownload marked as cancelled for " + url); 
                }              
                downloads.remove(r);
            }
            else
            {
                Logger.logWarning(TAG, "Java::resetDownload failed to find request for " + url);        
                return;
            }
        }
        downloadUpdated = true;
    }

    /**
     * With maxConcurrent 2 and one active request, one pending request is posted and the loop
     * breaks because 1 + 1 reaches the cap; with two active, nothing is posted.
     */
    public void scheduleDownloads()
    {
        int active = countActive();
        int waiting = countWaiting();

        if(active >= maxConcurrent)
        {
            Logger.logDebug(TAG, "Waiting for active downloads to finish (Active: " + active + " Max: " + maxConcurrent + " Waiting: " + waiting + ")");
            return;
        }

        Logger.logDebug(TAG, "Scheduling next batch of downloads (Active: " + active + " Max: " + maxConcurrent + " Waiting: " + waiting + ")");

        int added = 0;

        synchronized(downloads)
        {
            for(final DownloadRequest r : downloads)
            {
                if(!r.isPending())
                    continue;

                Logger.logDebug(TAG, "Start new async request for " + r.url);                

                // start only creates a thread and sets state, so the transfer itself never runs on
                // the UI thread. If a request is posted twice before its first start runs, the
                // second call finds started set and returns.
                activity.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {
                        try
                        {
                            r.start();
                        }
                        catch(Exception ex)
                        {
                            Logger.logError(TAG, "Java::Exception DownloadTask: " + ex.getMessage());
                            // An HTTP code other than 200 already stored is kept; otherwise 1
                            // marks a generic failure, and the non-empty error makes isFinished
                            // true.
                            if(r.status == 0 || r.status == 200)
                                r.status = 1;
                            r.error = ex.getMessage();
                            r.task = null;
                        }
                    }
                });

                added++;

                if(active + added >= maxConcurrent)
                    break;
            }
        }

        Logger.logDebug(TAG, "Started " + added + " download(s)");      
    }

    /**
     * State of one download, shared by the list readers and its worker thread. progress is 0
     * before start, 1 once started, up to 99 while streaming and 100 only on success.
     */
    private class DownloadRequest
    {
        public String url;
        public String path;
        private DownloadTask task = null;
        public String error = "";
        public int status = 0;
        public long totalSize = 0;
        public long downloadedSize = 0;
        public int progress = 0;
        public boolean changed = false;
        public boolean started = false;
        public boolean isImage = false;
        public String thumbnailPath;
        public int thumbnailSize = 0;
        public String completeEvent;
        public boolean cancelled = false;

        boolean isRunning()
        {
            return started && progress < 100 && status == 0 && error.length() == 0 && !cancelled;
        }

        /**
         * Not the opposite of isRunning: a pending request that has not started is neither running
         * nor finished.
         */
        boolean isFinished()
        {
            return status != 0 || error.length() > 0 || cancelled;
        }

        /**
         * The started guard limits each request to a single thread; changed is raised after the
         * thread starts, so the first poll shows progress 1.
         */
        void start()
        {
            if(started)
            {
                Logger.logError(TAG, "Attempted re-download of " + url);
                return;
            }

            Logger.logDebug(TAG, "Starting new download of " + url);

            started = true;
            status = 0;
            progress = 1;
            task = new DownloadTask(activity, this);
            Thread t = new Thread(task);
            // MIN_PRIORITY + 2 is 3, below the default 5, so transfers yield to the UI thread.
            t.setPriority(Thread.MIN_PRIORITY + 2);
            t.start();
            changed = true;
        }

        boolean isPending()
        {
            return !started && status == 0 && error.length()==0 && !cancelled;
        }
    }

    private class DownloadTask implements Runnable 
    {
        private Context context;
        private DownloadRequest request;

        public DownloadTask(Context context, DownloadRequest request) 
        {
            this.context = context;
            this.request = request;
        }

        /**
         * Returns null on success and a message otherwise; on a non-200 response it also stores
         * the response code in request.status.
         */
        private String downloadFile()
        {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            PowerManager pm = null;
            PowerManager.WakeLock wl = null;

            // A partial wake lock keeps the CPU running while the screen may be off; it is taken
            // only when the app holds the permission, and the finally block releases it on every
            // exit.
            if(context.checkCallingOrSelfPermission( 
                       android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED)
            {
                pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
                         getClass().getName());
                wl.acquire();
            }

            try 
            {             
                // HttpURLConnection consults the default cookie handler, which is how the shared
                // manager sees and supplies cookies.
                CookieHandler.setDefault(cookieManager);
                URL url = new URL(request.url);
                
                // Credentials embedded in the URL are stripped before connecting and handed to an
                // Authenticator instead.
                String userInfo = url.getUserInfo();
                if(userInfo != null && userInfo.length() > 0)
                {
                        // Rebuild the URL without the user information
                        String s = url.getProtocol();
                        s += "://";
                        s += url.getHost();
                        // The rebuilt URL keeps protocol, host, port and path with query.
                        if (url.getPort() != -1)
                            s += ":" + url.getPort();
                        s += url.getFile();
                        url = new URL(s);
                        
                        Logger.logDebug(TAG, "Created New URL: [" + url.toString() + "] with user info");
                        
                        // Setup authenticator to automatically fill out the authentication request
                        int ci = userInfo.indexOf (":");
                        // Needs a colon past the first character, so user:pw splits into user and
                        // pw, each percent-decoded, for example p%40ss becomes p@ss; userInfo
                        // without a colon installs no authenticator.
                        if (ci > 0) 
                        {
                                final String username = URLDecoder.decode(userInfo.substring (0, ci), "UTF-8");
                                final String password = URLDecoder.decode(userInfo.substring (ci + 1), "UTF-8");
                                final String host = url.getHost();
                                // The authenticator is installed process wide and offers the
                                // credentials only to the URL's host and only once, returning null
                                // on later prompts so a bad password does not retry forever.
                                Authenticator.setDefault (new Authenticator () 
                                {
                                    // Counted per installed authenticator, so each new download
                                    // with credentials starts again at zero.
                                    int attemptCount = 0;
                                    
                                    protected PasswordAuthentication getPasswordAuthentication () 
                                    {
                                        if(attemptCount > 0 || !host.equalsIgnoreCase(getRequestingHost()))
                                            return null;
                                        
                                        attemptCount++;
                                        
                                        Logger.logDebug(TAG, "Authenticator being used for user [" + username + "] try #" + attemptCount);
                                        return new PasswordAuthentication (username, password.toCharArray ());
                                    }
                                });
                        }
                }
                
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                
                // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
                {
                    // Storing the code here lets run keep the real value, such as 404, instead of
                    // the generic 1.
                    request.status = connection.getResponseCode();
                    Logger.logError(TAG, "Response for URL " + url + " failed with " + request.status);                    
                    return "Server returned HTTP " + connection.getResponseCode()
                             + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                request.totalSize = connection.getContentLength();
                
                Logger.logDebug(TAG, "Server returned: " + connection.getResponseCode() + " total size reported: " + request.totalSize);                

                // download the file
                input = connection.getInputStream();
                // Writing to path plus .temp means a file at the final path appears only once the
                // body is complete.
                File tempFile = new File(request.path + ".temp");
                output = new FileOutputStream(tempFile);
                
                Logger.logDebug(TAG, "Created temp file " + tempFile.getPath() + " for download of content length: " + request.totalSize);                

                byte data[] = new byte[4096];

                request.downloadedSize = 0;
                int count;
                
                // cancelled is checked after each read of up to 4096 bytes, so a cancel takes
                // effect within one buffer.
                while ((count = input.read(data)) != -1) 
                {
                    // Allow download task to be cancelled by user
                    if(request.cancelled)
                    {
                        output.close();
                        boolean wasDeleted = tempFile.delete();

                        Logger.logInfo(TAG, "User cancelled download. Deleting temp file = " + wasDeleted);       

                        return "User cancelled";
                    }

                    request.downloadedSize += count;
                    if (request.totalSize > 0) 
                        // only if total length is known
                    {
                        // 2048 of 8192 bytes gives 25; 100 of 1000000 computes 0 and is raised to
                        // 1, and the final 100 is held at 99 so only run reports completion. With
                        // no known length progress stays at 1.
                        int prog = (int) (request.downloadedSize * 100 / request.totalSize);

                        if(prog < 1) prog = 1;
                        if(prog > 99) prog = 99;

                        if(request.progress != prog)
                        {
                            request.progress = prog;
                            // changed is raised only when the whole-percent value moves, which
                            // limits how often pollers see updates.
                            request.changed = true;
                        }
                    }
                    output.write(data, 0, count);
                }

                output.close();
                // Nulling output stops the finally block from calling close on it again.
                output = null;

                // Check for size mismatch (corrupted download)
                if(request.downloadedSize != tempFile.length())
                {
                    // A mismatch is only logged; the file is still renamed and the download
                    // counted as successful.
                    Logger.logWarning(TAG, "Downloaded file appears corrupt " + request.downloadedSize + " != " + tempFile.length());
                }            

                // Rename temporary file                
                String tmpName = tempFile.getPath();                
                // lastIndexOf strips the suffix added above, turning b.png.temp into b.png even if
                // .temp also appears earlier in the path.
                int extIndex = tmpName.lastIndexOf(".temp");
                String outPath = tmpName.substring(0, extIndex);

                Logger.logDebug(TAG, "Renaming temp file " + tempFile.getPath() + " to " + outPath);

                // A failed rename is only logged, so the download still counts as successful and
                // the temp file stays.
                if(tempFile.renameTo(new File(outPath)))
                {
                    Logger.logDebug(TAG, "Download of file successful. Filename: " + outPath + " Size: " + request.downloadedSize);
                }
                else
                {
                    Logger.logError(TAG, "Failed to rename temp file to " + outPath);
                }

            } 
            catch(Exception e) 
            {
                // Any failure, including a malformed URL or an I/O error, becomes the returned
                // text from toString, which includes the exception class.
                Logger.logError(TAG, "Exception: " + e.getMessage());
                return e.toString();
            } 
            finally 
            {
                try 
                {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } 
                catch (IOException ignored) 
                {
                }

                if (connection != null)
                    connection.disconnect();

                if(wl != null)
                    wl.release();
            }
            return null;
        }        
            
        /**
         * Returns request.error, which stays the empty string on success; progress is not updated
         * while the body is fetched.
         */
        private String downloadImage()
        {
            HttpResponse response;
            HttpEntity entity;
            BufferedHttpEntity buf;

            HttpClient httpclient = new DefaultHttpClient();
            try 
            {
                HttpGet httpget = new HttpGet(request.url);
                response = httpclient.execute(httpget);
                entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory, so its length is known even
                // when the server sent none.
                buf = new BufferedHttpEntity(entity);

                request.totalSize = buf.getContentLength();
                Logger.logDebug(TAG, "Received response for photo with content length: " + request.totalSize);

                // An empty body is treated as a failure without decoding.
                if (request.totalSize > 0) 
                {
                    InputStream is = buf.getContent();
                    Bitmap photo = BitmapFactory.decodeStream(is);

                    if(photo != null)
                    {
                        File dstFile = new File(this.request.path);
                        FileOutputStream out = new FileOutputStream(dstFile);
                        // PNG is lossless, so the quality value 60 does not change the output.
                        photo.compress(Bitmap.CompressFormat.PNG, 60, out);
                        out.close();

                        Logger.logDebug(TAG, "Saved photo to: " + dstFile.getAbsolutePath());

                        // Resize image and save as thumbnail                    
                        if(request.thumbnailPath != null && request.thumbnailPath.length() > 0 && request.thumbnailSize > 0)
                        {
                            // Scales to a square of thumbnailSize on each side without keeping the
                            // aspect ratio.
                            Bitmap thumbnail = Bitmap.createScaledBitmap(photo, request.thumbnailSize, request.thumbnailSize, true);

                            if(thumbnail != null)
                            {
                                File thumbDstFile = new File(this.request.thumbnailPath);
                                out = new FileOutputStream(thumbDstFile);
                                thumbnail.compress(Bitmap.CompressFormat.PNG, 60, out);
                                out.close();

                                Logger.logDebug(TAG, "Saved thumbnail " + request.thumbnailSize + "x" + request.thumbnailSize + " to: " + thumbDstFile.getAbsolutePath());
                                // createScaledBitmap may return the source bitmap itself when no
                                // scaling is needed, and recycling it here would free photo before
                                // its own recycle.
                                if(thumbnail != photo)
                                    thumbnail.recycle();
                            }
                            else
                            {
                                request.error = "Failed to create thumbnail photo.";
                            }
                        }

                        photo.recycle();
                    }
                    else
                    {
                        request.error = "Failed to retrieve photo.";
                    }
                    is.close();                
                }
                else
                {
                    request.error = "Failed to download image.";
                }
            }      
            catch (ClientProtocolException e) 
            {
                request.error = "Error fetching user photo: " + e.getMessage();
            } 
            catch (IOException e) 
            {
                request.error = "Error fetching user photo: " + e.getMessage();
            }
            catch (Exception e) 
            {
                request.error = "Error fetching user photo: " + e.getMessage();
            }
            finally
            {
                // A new client is built per image, so its connections are shut down on every path.
                httpclient.getConnectionManager().shutdown();
            }

            if(request.error != null)
                Logger.logError(TAG, request.error);

            return request.error;
        }

        /**
         * Runs on the worker thread; whatever the outcome, it ends by calling scheduleDownloads,
         * because each finished task frees a slot for the next pending request.
         */
        public void run() 
        {
            // downloadFile returns null on success while downloadImage returns an empty string, so
            // both null and empty count as success below.
            String error;

            // do the download
            if(!request.isImage)
                error = downloadFile();
            else
                error = downloadImage();

            // Validate result
            if (error != null && error.length() > 0) 
            {
                request.error = error;
                // Same mapping as in scheduleDownloads: a stored non-200 code survives, anything
                // else becomes 1.
                if(request.status == 0 || request.status == 200)
                    request.status = 1;
                Logger.logError(TAG, "onPostExecute: Error: " + request.status);
            } 
            else 
            {                
                request.progress = 100;
                request.status = 200;

                Logger.logDebug(TAG, "onPostExecute: Success");

                // The event is dispatched only after success, and from this worker thread.
                if(request.completeEvent != null && request.completeEvent.length() > 0)
                {
                    CoreActivity.dispatchCustomEvent(request.completeEvent);
                }
            }

            // Request update, under the lock that getDownloads reads and clears it with
            synchronized(downloads)
            {
                request.changed = true;
            }

            // Reset finished downloads if requested
            if(resetFinished)
            {
                // Pruning removes this request too, since it has just finished, so the list change
                // is flagged for pollers.
                resetAllFinished();
                downloadUpdated = true;
            }

            // Schedule next
            scheduleDownloads();
        }        
    }    
}
