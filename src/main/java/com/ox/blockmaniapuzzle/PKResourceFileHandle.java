/*
 * A FileHandle whose reads come from the app's assets through the resolver instead of the file
 * system, and whose readBytes decrypts the content with AES. Path navigation still uses
 * java.io.File under an Absolute type. Every derived handle from child, sibling or parent is again
 * a PKResourceFileHandle sharing the same resolver, so relative lookups stay on this route.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PKResourceFileHandle extends FileHandle
{

    private PKResourceFileHandleResolver resolver; 
    private String path;

    public PKResourceFileHandle(PKResourceFileHandleResolver resolver,String fileName)
    {
        super(new File(fileName.replace('\\','/')));
        type = Files.FileType.Absolute;
        // Backslashes become '/' so the asset path has one form whatever separator the caller
        // used.
        path = fileName.replace('\\','/');
        this.resolver = resolver;
    }

    public PKResourceFileHandle(PKResourceFileHandleResolver resolver,File file)
    {
        super(file);
        type = Files.FileType.Absolute;
        path = file.getPath().replace('\\','/');
        this.resolver = resolver;
    }

    @Override
    public FileHandle child(String name)
    {
        name = name.replace('\\','/');
        // An empty path yields the bare name, which avoids a leading separator.
        if(file.getPath().length() == 0)
            return new PKResourceFileHandle(resolver,new File(name));
        return new PKResourceFileHandle(resolver,new File(file, name));
    }

    @Override
    public FileHandle sibling(String name)
    {
        name = name.replace('\\','/');
        return new PKResourceFileHandle(resolver,new File(file.getParent(),name));
    }

    @Override
    public FileHandle parent()
    {
        File parent = file.getParentFile();
        if(parent == null)
        {
            // Both constructors set the type to Absolute, so this branch picks the root.
            if(type == Files.FileType.Absolute)
                parent = new File("/");
            else 
                parent = new File("");
        }
        return new PKResourceFileHandle(resolver,parent);
    }

    @Override
    public byte[] readBytes()
    {
        // The AES key is the encoded signing-certificate hash, cut or padded with 'G' to 16 chars
        String sha = resolver.getSHAEncode();
        if(sha.length() > 16)
            sha = sha.substring(0,16);
        else if(sha.length() < 16)
        {
            // Padding is prepended, so a 10-character hash becomes six 'G's followed by those 10
            // characters.
            int counts = 16 - sha.length();
            for(int i = 0; i < counts; i++)
                sha = "G" + sha;
        }
        byte[] result = null;
        try
        {
            // The 16 single-byte characters make a 16-byte key, which selects AES-128.
            byte[] keyBytes = sha.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE,key);
    
            InputStream in = read();
            // length() only sets the initial buffer size. When it reports zero, 512 is used and
            // the buffer still grows to hold the whole stream.
            int length = (int)length();
            if(length == 0)
                length = 512;
            byte[] buffer = StreamUtils.copyStreamToByteArray(in,length);
            StreamUtils.closeQuietly(in);

            result = cipher.doFinal(buffer);
        }
        catch(Exception e)
        {
            // On any failure, such as an unopenable asset or a key that does not match, the trace
            // is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public InputStream read()
    {
        // Returns the raw, still-encrypted bytes of the asset at the normalised path.
        return resolver.getInputStreamAsset(path);
    }
}
