package com.duanqu.qupai.asset;

/**
 * The session's store of downloaded resources (themes, fonts, stickers). Nothing in this fragment
 * reads from it: it is handed to the scene and sound factories as the session's.
 */
public class AssetRepository {
}
