package com.drarevan.launcher.datatransfer;

import java.util.List;

public interface ITransfer {
    List<List<OriginData>> otherHomescreenData();
    List<List<OriginData>> otherDockData();
    List<OriginData> otherFolderData( final int folderId, final String owner ); // there are folders in homescreen and dock, so introduced owner param, owner has dock and viewport for query
}
