// Stand-in for the cloud SDK (the maker's library, not served): what a generative AI model can do.
package com.oracle.bmc.generativeai.model;

public enum ModelCapability {
    TextGeneration, TextSummarization, TextEmbeddings, FineTune, Chat, TextRerank
}
