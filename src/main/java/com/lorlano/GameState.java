package com.lorlano;

/**
 * Only DISCUSSION allows chat by living players. PLAYING enables marking, swapping and damage
 * handling.
 */
public enum GameState {
    WAITING,    // 로비 상태 (대기 중)
    PLAYING,    // 게임 중
    DISCUSSION, // 토론 중 (채팅 활성화)
    VOTING,     // 투표 중
    ENDED       // 게임 종료 상태
}
