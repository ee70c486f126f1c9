/* Stand-in for the app's native library __39e0__ (not in the tree), which util001.framework.load loads first
   thing: an empty library that loads and sets nothing, so the hidden strings of util001.framework.init stay null. */
