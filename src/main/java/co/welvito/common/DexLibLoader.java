/*
 * Copies a dex file from the app's assets into a private working directory, then places its dex
 * elements in front of those of the class loader that loaded this class. Classes in the copied
 * file then resolve through that loader ahead of its own entries. The copy is redone only when the
 * file is missing or empty, or when the version string stored under the file's name differs from
 * WelviTo.VERSION. The two reflective helpers read and write the private pathList.dexElements
 * field of BaseDexClassLoader, and joinArrays builds the combined array.
 */
package co.welvito.common;

import android.content.Context;

import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class DexLibLoader {

    private static String workDirectory = "working";
    private static String optimizedDirectory = "optimized";

    public static void loadFromAssets(Context ctx, String dirName, String dexFileName) throws Exception {
        // A per-file subdirectory of the private "optimized" directory, used as the DexClassLoader
        // output directory.
        File optDir = ctx.getDir(new File(optimizedDirectory).toString(), Context.MODE_PRIVATE);
        File optimizeDir = new File(optDir,dexFileName);
        optimizeDir.mkdir();

        File copyDir = ctx.getDir(workDirectory, Context.MODE_PRIVATE);
        File new_dex = new File(copyDir, dexFileName);
        String version = Utilities.readStringLocalData(ctx,dexFileName);
        // The file is copied again when it is missing, empty, or its stored marker differs from
        // the SDK version saved after the copy.
        if(!new_dex.exists() || new_dex.length() == 0 || !version.equals(WelviTo.VERSION)) {
            InputStream dexAssetStream = ctx.getAssets().open(dirName+"/"+dexFileName);
            FileOutputStream fos = new FileOutputStream(new_dex);
            byte[] buf = new byte[4096];
            while (true) {
                int len = dexAssetStream.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
            fos.close();
            dexAssetStream.close();
            AdsATALog.d(dexFileName+" has copied to work dir");
        }
        // Checked after the optional copy, so a failed or empty copy stops loading before any
        // class loader is touched.
        if(!new_dex.exists() || new_dex.length() <= 0){
            throw new Exception("dex file doesn't copy");
        }
        // The version marker is rewritten on every successful call, whether or not a copy
        // happened.
        Utilities.saveStringLocalData(ctx,dexFileName,WelviTo.VERSION);

        try {
            ClassLoader contextClassLoader = DexLibLoader.class.getClassLoader();
            DexClassLoader dexClassLoader = new DexClassLoader(new_dex.getAbsolutePath(), optimizeDir.getAbsolutePath(),null, contextClassLoader);

            // The check comes after the DexClassLoader is built, because the splice needs the
            // parent to expose the same pathList field.
            if (!(contextClassLoader instanceof BaseDexClassLoader)) {
                throw new UnsupportedOperationException("Class loader not supported");
            }

            Object contextElements = getDexClassLoaderElements((BaseDexClassLoader) contextClassLoader);
            Object moddedElements = getDexClassLoaderElements(dexClassLoader);

            // loaded dex elements go first so their classes take precedence
            Object allElements = joinArrays(moddedElements, contextElements);

            // Each call prepends the file's elements again, because the current array already
            // holds those from earlier calls.
            setDexClassLoaderElements((BaseDexClassLoader) contextClassLoader,allElements);
        } catch (IOException e)
        {
            throw new Exception("unable load DexClassLoader");
        }
    }

    /**
     * Goes through the private pathList object because dexElements lives there and has no public
     * setter.
     */
    private static void setDexClassLoaderElements(BaseDexClassLoader classLoader, Object dexElements) throws Exception{

        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(classLoader);

        Field elementsField = pathList.getClass().getDeclaredField("dexElements");
        elementsField.setAccessible(true);
        elementsField.set(pathList, dexElements);
    }

    private static Object getDexClassLoaderElements(BaseDexClassLoader classLoader) throws Exception{

        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(classLoader);

        Field elementsField = pathList.getClass().getDeclaredField("dexElements");
        elementsField.setAccessible(true);
        return elementsField.get(pathList);
    }

    /**
     * Copies every element of the first array and then every element of the second. For lengths 1
     * and 2 the result is [m0, o0, o1]. Different component types throw IllegalArgumentException.
     */
    private static Object joinArrays(Object moddedArray, Object originalArray) {
        Class<?> type = moddedArray.getClass().getComponentType();
        if (type != originalArray.getClass().getComponentType()) {
            throw new IllegalArgumentException();
        }
        int moddedLength = Array.getLength(moddedArray);
        int originalLength = Array.getLength(originalArray);
        Object allElements = Array.newInstance(type,  moddedLength + originalLength);
        int destIndex = 0;
        for (int i = 0; i < moddedLength; i++, destIndex++) {
            Array.set(allElements, destIndex, Array.get(moddedArray,i));
        }
        for (int i = 0; i < originalLength; i++, destIndex++) {
            Array.set(allElements, destIndex, Array.get(originalArray,i));
        }
        return allElements;
    }

}
