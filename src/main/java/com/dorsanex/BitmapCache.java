/*
 * Decodes drawable resources into bitmaps on first request and keeps them in a least-recently-used
 * cache keyed by the resource id as a decimal string. getBitmap returns the stored bitmap on later
 * calls until the entry is evicted.
 */
package com.dorsanex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.util.LruCache;

public class BitmapCache
{
  private LruCache<String, Bitmap> cache;

  private Resources resources;

  public BitmapCache(Resources resources)
  {
    this.resources = resources;
    cache = new LruCache<String, Bitmap>(maxCacheSize)
    {
      @Override
      protected int sizeOf(String key, Bitmap value)
      {
        // Each entry is weighed by its pixel bytes rather than counted as one. For example, a
        // 100×100 ARGB_8888 bitmap usually has 400 row bytes and counts 40,000 toward the
        // 4,194,304-byte limit.
        return value.getRowBytes() * value.getHeight();
      }
    };
  }

  private static final int maxCacheSize = 4 * 1024 * 1024;

  private void putCache(String key, Bitmap value)
  {
    if (getCache(key) == null)
    {
      cache.put(key, value);
    }
  }

  private Bitmap getCache(String key)
  {
    return cache.get(key);
  }

  public Bitmap getBitmap(int resourceId)
  {
    String key = String.valueOf(resourceId);
    Bitmap result = getCache(key);
    if (result == null)
    {
      result = BitmapFactory.decodeResource(resources, resourceId);
      putCache(key, result);
    }
    return result;
  }
}
