package app.beatmap;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileSearch
{
    /**
     * Finds first file of specified type in folder
     */
    public static FileHandle findByExtension(FileHandle dir, String extension)
    {
        // Returns null for a non-directory. Otherwise the listing order decides which matching
        // file comes first.
        if(!dir.isDirectory())
            return null;
        for(FileHandle file : dir.list())
            if(extension.equalsIgnoreCase(file.extension()))
                return file;
        return null;
    }

    /**
     * Finds first file of given types in folder
     */
    public static FileHandle findFirstExisting(FileHandle dir, String[] extensions)
    {
        if(extensions == null || extensions.length == 0)
            return null;
        for(String extension : extensions)
        {
            // Extensions earlier in the array take priority.
            final FileHandle f = findByExtension(dir, extension);
            if(f != null && f.exists())
                return f;
        }
        return null;
    }

    public static FileHandle findFile(FileHandle parent, String fileName, String[] extensions, boolean goUp)
    {
        return findFileInDir(parent, fileName, extensions, goUp, false);
    }
    /**
     * Finds file (or folder) with specified name or mask 'name.*' 
     * @param parentDir where to start search
     * @param fileName mask 'name.*' or full name of a file inside parent dir
     * @param extensions list of possible extension (to search 'name.*')
     * @param goUp search for file in parent directory, if not found
     * @param acceptFolder allow to return folder instead of actual file
     */
    public static FileHandle findFileInDir(FileHandle parentDir, String fileName, String[] extensions, boolean goUp, boolean acceptFolder)
    {
        if(fileName == null)
            return null;
        // A blank name stands for the folder itself, so it is returned only when folders are
        // accepted.
        if(fileName.trim().length() == 0)
            return !acceptFolder ? null : parentDir;
        final int indexOfSlash = fileName.indexOf("/");
        // A slash that is neither first nor last splits off one folder. For example, "a/b.mp3" is
        // looked up as "b.mp3" inside "a", and goUp then applies from "a".
        if (indexOfSlash > 0 && indexOfSlash < fileName.length() - 1)
        {
            final FileHandle leftPart = parentDir.child(fileName.substring(0, indexOfSlash));
            if (leftPart != null && leftPart.exists())
                return findFileInDir(leftPart, fileName.substring(indexOfSlash + 1), extensions, goUp, acceptFolder);
            else
                return null;
        }
        FileHandle file = parentDir.child(fileName);
        if(file != null && file.exists() && (acceptFolder || !file.isDirectory()))
            return file;
        // Strips the extension so that "song.mp3" can also be found as "song.ogg". A file found
        // this way is returned even if it is a directory.
        int index = fileName.lastIndexOf(".");
        if(index >= 0)
            fileName = fileName.substring(0, index);

        if(extensions != null)
            for(int i = 0; i < extensions.length; i++)
            {
                file = parentDir.child(fileName + "." + extensions[i]);
                if(file != null && file.exists())
                    return file;
            }
        if(index < 0)
        {
            file = parentDir.child(fileName);
            if(file != null && file.exists() && (acceptFolder || !file.isDirectory()))
                return file;
        }
        if(!goUp)
            return null;
        try
        {
            // Going up uses the stripped name and passes goUp as false, so only one parent level
            // is searched. Any exception, such as having no parent, gives null.
            return findFile(parentDir.parent(), fileName, extensions, false);
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    public static FileHandle findInternal(
            String directory,
            final String filename, 
            String[] extensions, 
            final Files.FileType type, 
            boolean goUp)
    {
        return findInternalInDir(directory, filename, extensions, type, goUp, false);
    }

    /**
     * Finds a file of the given type by its name, or by its base name with one of the given extensions
     * 
     * @param goUp search for file in parent directory, if not found
     * @param acceptFolder allow to return folder instead of actual file
     */
    public static FileHandle findInternalInDir(
                                    String directory,
                                    String fileName, 
                                    String[] extensions, 
                                    final Files.FileType type, 
                                    boolean goUp, boolean acceptFolder)
    {
        // Unlike findFileInDir, a blank name gives null even when folders are accepted.
        if(fileName == null || fileName.trim().length() == 0)
            return null;
        // The directory is joined to the name as it is, so it must be empty or end with "/".
        FileHandle file = Gdx.files.getFileHandle(directory + fileName, type);
        if(file.exists() && (acceptFolder || !file.isDirectory()))
            return file;
        int index = fileName.lastIndexOf(".");
        if(index >= 0)
            fileName = fileName.substring(0, index);

        // The extensions array must not be null here.
        for(int i = 0; i < extensions.length; i++)
        {
            file = Gdx.files.getFileHandle(directory + fileName + "." + extensions[i], type);

            if(file.exists())
                return file;
        }
        if(index < 0)
        {
            file = Gdx.files.getFileHandle(directory + fileName, type);
            if(file.exists() && (acceptFolder || !file.isDirectory()))
                return file;
        }
        if(!goUp)
            return null;
        try
        {
            if(directory.endsWith("/"))
                directory = directory.substring(0, directory.length() - 1);
            // "songs/pack/" becomes "songs/". A directory with no slash left becomes "", the root.
            return findInternal(directory.substring(0, directory.lastIndexOf("/") + 1), fileName, extensions, type, false);
        }
        catch(Exception e)
        {
            return null;
        }
    }
    /**
     * Finds first file in directory, whose fileName ends with one of given
     * {startIndicators} and is of one type listed in {extensions}.
     * Only the first file whose name matches is checked for its type.
     */
    public static FileHandle findFirstMatch(FileHandle dir, String[] startIndicators, String[] extensions)
    {
        if(!dir.isDirectory())
            return null;
        for(FileHandle file : dir.list())
        {
            boolean matches = false;
            String nameWO = file.nameWithoutExtension();
            if(nameWO == null)
                continue;
            for(int i = 0; i < startIndicators.length; i++)
                if(nameWO.toLowerCase().endsWith(startIndicators[i].toLowerCase()))
                    matches = true;
            if(matches)
            {
                String extension = file.extension();
                for(int i = 0; i < extensions.length; i++)
                    if(extension.equalsIgnoreCase(extensions[i]))
                        return file;
                // A name match with the wrong extension ends the search, and no later file is
                // tried.
                return null;
            }
        }
        return null;
    }
    
    /**
     * @param fileName
     * @return if the given file should be treated as a video file
     */
    public static boolean isVideoFile(String fileName)
    {
        if(fileName == null || fileName.length() == 0)
            return false;
        int index = fileName.lastIndexOf("."); 
        if(index < 0)
            return false;
        // Only the text after the last dot counts, so "clip.MP4" is a video file and "mp4" is not.
        fileName = fileName.substring(index + 1);
        return "avi".equalsIgnoreCase(fileName) || 
            "mov".equalsIgnoreCase(fileName) ||
            "mpg".equalsIgnoreCase(fileName) || 
            "mpeg".equalsIgnoreCase(fileName) ||
            "mp4".equalsIgnoreCase(fileName);
        
    }
}
