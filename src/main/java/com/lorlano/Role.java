package com.lorlano;

/**
 * Only SPARK and MEDIC trigger abilities in PlayerListener.
 */
public enum Role {
    SPARK,   // 마크 및 스왑 가능
    MEDIC,   // 보호 가능
    INNOCENT // 별도 능력 없음
}
