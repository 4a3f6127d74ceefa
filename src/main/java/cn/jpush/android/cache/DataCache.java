/*
 * Keeps a de-duplicated cache of push messages in a static in-memory queue, backed by a serialized
 * list in app-private storage. On its first call, cacheMessage fills the queue from the file. For
 * each new message it then appends to the queue, capped at 200, and rewrites the file with a list
 * capped at 50, dropping the oldest first in both. loadList, saveList and deleteFile do the file
 * work, and all three are synchronized on the class along with cacheMessage, so their calls never
 * interleave.
 */
package cn.jpush.android.cache;

import android.content.Context;

import cn.jpush.android.data.PushMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DataCache {
    private static final String[] strings;

    /**
     * Stays null until the first cacheMessage call creates it and seeds it from the file.
     */
    public static Queue<PushMessage> messageQueue;

    public static synchronized boolean cacheMessage(Context ctx, PushMessage pushMessageBean) {
        // loading cached data to messageQueue from persistent storage
        if(messageQueue == null) {
            // The queue is created before the context check. A first call with a null context
            // therefore leaves it empty, because loadList returns null, and later calls never read
            // the file again since the queue is no longer null.
            messageQueue = new ConcurrentLinkedQueue<PushMessage>();

            try {
                ArrayList<PushMessage> messageList = loadList(ctx,strings[9]);
                if (messageList != null && !messageList.isEmpty()) {
                    for (PushMessage message : messageList) {
                        messageQueue.offer(message);
                    }
                }
            } catch (Exception e) {
                Logger.error(strings[0], strings[12] + e.getMessage());
            }
        }

        if (ctx == null) {
            Logger.error(strings[0], strings[10]);
            return false;
        }

        if (pushMessageBean == null) {
            Logger.error(strings[0], strings[13]);
            return false;
        }


        // judge if the messages are already exist in messageQueue
        if (messageQueue.contains(pushMessageBean)) {
            // Duplicates are found with contains, so by PushMessage equality, and only against the
            // in-memory queue. This is the only path that returns true; a newly stored message
            // returns false.
            Logger.info(strings[0], strings[11] + pushMessageBean);
            return true;
        }

        // store messages to the messageQueue
        if (messageQueue.size() >= 200) {
            // With 200 queued, the oldest is polled first, so the offer leaves the size at 200.
            messageQueue.poll();
        }
        messageQueue.offer(pushMessageBean);

        // save messages to persistent storage
        try {
            // The file is re-read on every store rather than written from the queue, so it keeps
            // its own cap. At 50 saved entries, index 0 is removed and the new one appended,
            // leaving 50.
            ArrayList<PushMessage> saveMessageList  = loadList(ctx,strings[9]);
            if(saveMessageList == null){
                saveMessageList = new ArrayList<PushMessage>();
            }
            if (saveMessageList.size() >= 50) {
                saveMessageList.remove(0);
            }
            saveMessageList.add(pushMessageBean);
            saveList(ctx,strings[9],saveMessageList);
        } catch (Exception e) {
            // A failed save is only logged; the message stays in the queue.
            Logger.error(strings[0],strings[8] + e.getMessage());
        }

        return false;
    }


    /**
     * delete file according to file name
     */
    private static synchronized void deleteFile(Context context, String fileName) {
        if (context == null) {
            Logger.warn(strings[0], strings[1]);
        } else {
            File deleteFile = new File(context.getFilesDir(), fileName);
            if (deleteFile.exists()) {
                // The boolean result of delete is ignored.
                deleteFile.delete();
            }
        }
    }


    /**
     * 保存序列化数据
     */
    private static synchronized <T> void saveList(Context context, String fileName, ArrayList<T> data) {
        Logger.verbose(strings[0], strings[6]);
        if (context == null) {
            Logger.warn(strings[0], strings[1]);
        } else if (data == null) {
            Logger.warn(strings[0], strings[7]);
        } else {
            // The file is replaced as a whole, and try-with-resources closes the stream even when
            // writing fails.
            try (ObjectOutputStream outputStream = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
                outputStream.writeObject(data);
            } catch (FileNotFoundException e) {
                Logger.error(strings[0],strings[5] + e.getMessage());
            } catch (IOException e) {
                Logger.error(strings[0],strings[4] + e.getMessage());
            }
        }
    }

    /**
     * 读取缓存本地序列化数据
     */
    private static synchronized <T> ArrayList<T> loadList(Context context, String fileName) {
        if (context == null) {
            Logger.warn(strings[0], strings[1]);
        } else {
            // Starting from an empty list means a missing, unreadable or non-ArrayList file yields
            // an empty list; null comes back only for a null context.
            ArrayList<T> result = new ArrayList<T>();
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(context.openFileInput(fileName));
                result = (ArrayList<T>) objectInputStream.readObject();
            } catch (Exception e) {
                Logger.warn(strings[0],strings[3] + e.getMessage());
                // Removing the bad file lets the next read start from an empty list instead of
                // failing the same way.
                deleteFile(context, fileName);
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        Logger.warn(strings[0],strings[2] + e.getMessage());
                    }
                }
            }
            return result;
        }
        return null;
    }

    // XOR-decodes one entry of the obfuscated string table
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int position = 0;
        do {
            // Each character is XORed with the key for its index, so running the routine twice
            // restores the input.
            chars[position] = (char) (keyAt(position) ^ chars[position]);
            position++;
        } while (position < chars.length);
        return new String(chars).intern();
    }

    private static int keyAt(int position) {
        // The key repeats every five positions; for example, positions 2 and 7 use the same value.
        switch (position % 5) {
            case 0:
                return 1;
            case 1:
                return 38;
            case 2:
                return 99;
            case 3:
                return 45;
            default:
                return 31;
        }
    }

    static {
        // The table is decoded once at class load, before any method reads strings.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        messageQueue = null;
    }
}
