package com.obmebex.apseniorlinkfamilly;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Interposed by the application before the runtime starts. This app ships no encrypted assets,
 * so there is nothing for it to decrypt.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
}
