/*
 * Loads an image from a URL into a Bitmap and keeps a file cache of it. load derives the cache
 * path from the MD5 of the URL plus a normalized extension, under external storage or the app
 * cache directory. A cached file that decodes is returned at once. Otherwise a LoadTask downloads
 * the image in the background into a ".part" file, renames it, and then decodes it on the main
 * thread, retrying with downsampling. Size and progress messages travel from the background thread
 * to the listener through the Handler. One loader holds a single URL, listener and cache path, so
 * a second load before the first one finishes replaces what the first one decodes and notifies.
 */
package com.talvitia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvitia.utils.BitmapUtil;
import com.talvitia.utils.MD5Util;
import com.talvitia.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader
{
    private String imageUrl;
    private boolean showProgress = false;
    private Context context;
    private String cacheDir;
    private String cacheFile;
    private OnLoadListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the loader, which
     * is where the listener callbacks run. what 1 carries a "width,height" string and what 2
     * carries an Integer percentage.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (listener!=null)
                    {
                        // "640,480" becomes onMetadata(640, 480); a value without a comma or with
                        // non-numeric parts throws here.
                        String[] strs = ((String)msg.obj).split(",");
                        int imgWidth = Integer.parseInt(strs[0]);
                        int imgHeight = Integer.parseInt(strs[1]);
                        listener.onMetadata(imgWidth, imgHeight);
                    }
                    break;
                case 2:
                    if (listener != null)
                    {
                        listener.onProgress((Integer) msg.obj);
                    }
                    break;
            }
        }
    };

	public interface ProgressListener
	{
		/**
		 * num is the running total of bytes read so far, not the size of the last chunk.
		 */
		void transferred(long num);
	}
	
	/**
	 * 图像下载事件接口
	 */
    public static abstract class OnLoadListener
	{
    	/**
    	 * 完成时触发，下载失败或图像无法解码时bmp为空
    	 * @param bmp 图像
         * @param cacheFile 缓存文件路径
    	 */
    	public abstract void onComplete(Bitmap bmp, String cacheFile);

    	/**
    	 * 下载进度通知
    	 * @param per 下载进度，百分比
    	 */
    	public void onProgress(int per){}

        /**
         * 远程图片的元数据
         * @param imgWidth
         * @param imgHeight
         */
        public void onMetadata(int imgWidth, int imgHeight){}
	}

	public ImageLoader(Context context) 
    {
        this.context = context;
    }

	public void setShowProgress(boolean showProgress)
	{
		this.showProgress = showProgress;
	}

    public void setCacheDir(String cacheDir) 
    {
        this.cacheDir = cacheDir;
    }

    public String getCacheDir() 
    {
        // The default is "/<package name>/". A custom value is joined directly to the root and to
        // the file name, so it needs a leading and a trailing '/': setCacheDir("imgs") would give
        // root + "imgs" + hash.
        if (StringUtil.isEmptyOrNull(cacheDir)) 
        {
            cacheDir = "/" + this.context.getPackageName() + "/";
        }

        return cacheDir;
    }
	
	/**
	 * 下载图像
	 * @param imageUrl 图像地址
	 * @param listener 下载事件接口
	 */
	public void load(String imageUrl, OnLoadListener listener) 
    {
		load(imageUrl, false, listener);
	}

    public void load(String imageUrl, boolean force, OnLoadListener listener) 
    {
    	this.imageUrl = imageUrl;
        this.listener = listener;
        
        // The URL and listener are already stored at this point, but an empty URL returns without
        // any callback.
        if (StringUtil.isEmptyOrNull(imageUrl)) 
        {
            return;
        }

        Bitmap bmp = null;
        // Without external storage the file is kept in the app's own cache folder.
        File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : context.getCacheDir();
        if (root != null) 
        {
            String path = root + this.getCacheDir();
            File destDir = new File(path);
            if (!destDir.exists()) 
            {
                destDir.mkdirs();
            }
            // The whole URL is hashed, so the same URL always maps to the same cache file.
            String file = path + MD5Util.getMD5String(imageUrl);

            String fileext = "";
            // The extension is taken from the last '.' anywhere in the URL and lowercased: ".PNG"
            // becomes ".png", while ".jpeg", ".webp" or a dot in the host followed by a path
            // becomes ".jpg". With no dot, n is -1 and the empty extension also becomes ".jpg".
            int n = imageUrl.lastIndexOf('.');
            if (n>0)
            {
                fileext = imageUrl.substring(n).toLowerCase();
                if (!fileext.equals(".gif") &&
                        !fileext.equals(".jpg") &&
                        !fileext.equals(".png"))
                {
                    fileext = ".jpg";
                }
            }
            if (StringUtil.isEmptyOrNull(fileext)) 
            {
                fileext = ".jpg";
            }

            cacheFile = file + fileext;
        }

        // force true skips the cache and always downloads. The cached callback runs synchronously
        // on the caller's thread. With a null listener the cache is not checked either, so the
        // image is downloaded.
        if (!force)
        {
            File file = new File(cacheFile);
            if (listener!=null && file.exists())
            {
                Log.i("talvitia", "load local image: " + cacheFile);
                bmp = BitmapUtil.getBitmapFromFile(cacheFile);
                // A cached file that fails to decode leaves bmp null, which triggers a fresh
                // download over it.
                if (bmp != null)
                {
                    listener.onComplete(bmp, cacheFile);
                }
            }
        }

        if (bmp == null) 
        {
            LoadTask task = new LoadTask(this);
            task.execute(imageUrl, cacheFile);
        }
    }
    
    /**
     * State 1 means the download succeeded. The file is decoded at full size, then with
     * inSampleSize 2 (half width and height, a quarter of the pixels), then with 4. State 0 gives
     * a null bitmap, but the cache path is still passed on.
     */
    private void onComplete(int state)
    {
    	if (listener!=null)
    	{
            Bitmap bitmap = state==1 ? BitmapUtil.getBitmapFromFile(cacheFile) : null;
            if (bitmap == null && state==1)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapUtil.getBitmapFromFile(cacheFile, options);
                if (bitmap==null)
                {
                    options.inSampleSize = 4;
                    bitmap = BitmapUtil.getBitmapFromFile(cacheFile, options);
                }
            }

            listener.onComplete(bitmap, cacheFile);
    	}
    }
    
    /**
     * Returns 1 only for HTTP 200 with the whole body written and the file renamed; a non-200
     * status or any exception returns 0.
     */
    private class LoadTask extends AsyncTask<String, Integer, Integer>
    {
    	private ImageLoader loader;
    	public LoadTask(ImageLoader loader)
    	{
    		this.loader = loader;
    	}
    	
		@Override
		protected Integer doInBackground(String... args) 
        {
            String imageUrl = args[0];
            String cacheFile = args[1];
            // The download is written here, and takes the cache file's name only once whole.
            String partFile = cacheFile + ".part";

            DefaultHttpClient httpclient = new DefaultHttpClient();
            Log.i("talvitia", "load remote image: " + imageUrl);
            HttpGet httpget = new HttpGet(imageUrl);
            try 
            {
				// Execute the request
				HttpResponse resp = httpclient.execute(httpget);
				int status = resp.getStatusLine().getStatusCode();
				
                // Examine the response status
				if (HttpStatus.SC_OK == status)
				{
                    // This optional header is forwarded unparsed; the Handler splits it on the
                    // listener's thread.
                    Header header = resp.getFirstHeader("image_size");
                    if (header != null)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = header.getValue();
                        handler.sendMessage(msg);
                    }

					HttpEntity entity = resp.getEntity();
					// Without progress, the body is copied in 4096-byte chunks without counting.
					if (!showProgress)
					{
						InputStream in = entity.getContent();
						FileOutputStream fos = new FileOutputStream(partFile);
						byte[] buf = new byte[4096];
						int n;
						
						while ((n=in.read(buf)) != -1)
						{
							fos.write(buf, 0, n);
						}
						fos.flush();
						fos.close();
					}
					else
					{
						// getContentLength is negative when the length is unknown, and the
						// listener below skips percentages in that case.
						final long size = entity.getContentLength();
						CountingInputStream cis = new CountingInputStream(entity.getContent(), new ProgressListener()
				    	{
				    		@Override
				    		public void transferred(long transferred) 
				            {
				            	// Without a content length no percentage can be told.
				            	if (size <= 0)
				            	{
				            		return;
				            	}
	                            Message msg = new Message();
	                            msg.what = 2;
	                            // The product is computed as a long, so large files do not
	                            // overflow: 51200 of 204800 bytes gives 5120000 / 204800 = 25.
	                            msg.obj = (int) ((transferred * 100) / size);
	                            handler.sendMessage(msg);
				    		}
				    	});
						
						FileOutputStream fos = new FileOutputStream(partFile);
						byte[] buf = new byte[4096];
						int n;
						
						while ((n=cis.read(buf)) != -1)
						{
							fos.write(buf, 0, n);
						}
						fos.flush();
						fos.close();
					}
					new File(partFile).renameTo(new File(cacheFile));
					return 1;
				}
			}
            catch (Exception ex)
            {
				ex.printStackTrace();
			}
            finally 
            {
				// when HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpclient.getConnectionManager().shutdown();
			}
			// Reached after a non-200 status or a caught exception.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer state) 
        {
			// AsyncTask runs onPostExecute on the main thread, so the decoding in onComplete runs
			// there.
			loader.onComplete(state);
		}
    }

    /**
     * Counts the bytes passing through every read path, and through skip as well, and reports the
     * running total after each positive count.
     */
    public class CountingInputStream extends FilterInputStream
    {
    	private final ProgressListener listener;
    	private long transferred;

    	protected CountingInputStream(InputStream in, ProgressListener listener)
        {
    		super(in);
    		this.listener = listener;
			this.transferred = 0;
    	}

    	@Override
    	public int read() throws IOException
        {
    		int read = in.read();
    		readCount(read);
    		return read;
    	}

    	@Override
    	public int read(byte[] buffer) throws IOException
        {
    		int read = in.read(buffer);
    		readCount(read);
    		return read;
    	}

    	@Override
    	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
        {
    		int read = in.read(buffer, byteOffset, byteCount);
    		readCount(read);
    		return read;
    	}

    	@Override
    	public long skip(long byteCount) throws IOException
        {
    		long skip = in.skip(byteCount);
    		readCount(skip);
    		return skip;
    	}

    	private void readCount(long read)
        {
    		// The -1 returned at end of stream and zero-length reads are ignored, so the listener
    		// fires only when bytes actually arrived.
    		if (read>0)
            {
	    		this.transferred += read;
	    		this.listener.transferred(this.transferred);
    		}
    	}
    }
}
