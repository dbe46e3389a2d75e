package com.example.ui.game

import androidx.lifecycle.ViewModel
import com.example.data.DictionaryRepository
import com.example.data.GamePreferencesDataStore
import com.example.data.LevelRepository
import com.example.domain.model.LevelConfig
import com.example.domain.model.TamasheqWord
import com.example.domain.model.TifinaghLetter
import com.example.engine.WordEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GameViewModel(
    val dictionaryRepository: DictionaryRepository? = null,
    initialTargets: List<TamasheqWord>? = null,
    // Repositories injectables
    val levelRepository: LevelRepository? = null,
    val dataStore: GamePreferencesDataStore? = null
) : ViewModel() {

    // Délégation lazy : on ne crée effectiveLevelRepository qu'à la première utilisation.
    private val effectiveLevelRepository: LevelRepository by lazy {
        levelRepository ?: run {
            val dict = dictionaryRepository
                ?: throw IllegalStateException("DictionaryRepository requis")
            LevelRepository(dict)
        }
    }

    private val _uiState = MutableStateFlow(GameUiState())
    val uiState: StateFlow<GameUiState> = _uiState.asStateFlow()

    // Tous les mots du dictionnaire embarqué (mots bonus valides)
    private val allDictionaryWords = dictionaryRepository?.getAllWords() ?: emptyList()

    // Niveau actuellement configuré (pour la progression et la répétition), null pour un défi personnalisé
    @Volatile
    private var currentLevelConfig: LevelConfig? = null

    // Niveaux déjà complétés (mutable local + synchro via DataStore), lus et écrits sur deux threads
    private val completedLevelIds: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())

    /**
     * This runs in the background. The first level below is set up without waiting for it, so
     * coins, the Latin flag and its replay flag may arrive after it.
     */
    init {
        // Chargement asynchrone des préférences persistantes
        dataStore?.let { store ->
            CoroutineScope(Dispatchers.IO).launch {
                val prefs = store.getPreferences()
                completedLevelIds.addAll(prefs.completedLevels)
                _uiState.update {
                    it.copy(
                        isLatinHelpEnabled = prefs.isLatinHelpEnabled,
                        playerCoins = prefs.coins,
                        // A level set up before this read learns here that it was already completed.
                        isReplayingLevel = it.isReplayingLevel ||
                            (currentLevelConfig?.id == it.currentLevelId && it.currentLevelId in completedLevelIds)
                    )
                }
            }
        }

        // Initialisation du premier niveau
        if (initialTargets != null) {
            // Custom targets skip loadLevel, so the lazy repository is never forced and neither
            // repository is required.
            setupCustomTargets(initialTargets)
        } else {
            loadLevel(1)
        }
    }

    /** Charge un niveau par son ID depuis le référentiel */
    fun loadLevel(levelId: Int) {
        // An unknown id leaves the current level and state unchanged.
        val levelConfig = effectiveLevelRepository.getLevelById(levelId) ?: return
        currentLevelConfig = levelConfig
        val targets = effectiveLevelRepository.getTargetWordsForLevel(levelConfig)
        val letters = WordEngine.buildWheel(targets)
        
        _uiState.update {
            it.copy(
                currentLevelId = levelConfig.id,
                chapterId = levelConfig.chapterId,
                chapterTitle = levelConfig.chapterTitle,
                targetWords = targets,
                solvedWordIds = emptySet(),
                wheelLetters = letters,
                selectedIndices = emptyList(),
                revealedLetters = emptyMap(),
                revealedTranslations = emptySet(),
                hintsUsedCount = 0,
                bonusWordsFoundInLevel = emptySet(),
                failedAttemptsCount = 0,
                lastBonusMessage = null,
                messageToast = null,
                isLevelCompleted = false,
                starsEarned = 0,
                coinsEarnedInLevel = 0,
                // A replayed level sets all coin rewards to 0 in submitComposition and onLevelComplete.
                // Read inside update, so a retry after the preferences load sees their levels.
                isReplayingLevel = completedLevelIds.contains(levelId)
            )
        }
    }

    /** Lance un défi personnalisé non lié à la table des niveaux */
    fun setupCustomTargets(targets: List<TamasheqWord>) {
        // An empty list is ignored and the previous board stays. This also keeps isLevelComplete
        // from seeing an empty target set.
        if (targets.isEmpty()) return
        // A custom challenge is no level of the table: its completion records no progress.
        currentLevelConfig = null
        val letters = WordEngine.buildWheel(targets)
        _uiState.update {
            it.copy(
                targetWords = targets,
                solvedWordIds = emptySet(),
                wheelLetters = letters,
                selectedIndices = emptyList(),
                revealedLetters = emptyMap(),
                revealedTranslations = emptySet(),
                hintsUsedCount = 0,
                bonusWordsFoundInLevel = emptySet(),
                failedAttemptsCount = 0,
                lastBonusMessage = null,
                messageToast = null,
                isLevelCompleted = false,
                starsEarned = 0,
                coinsEarnedInLevel = 0
            )
        }
    }

    /** Alias de setupCustomTargets */
    fun setupLevel(targets: List<TamasheqWord>) = setupCustomTargets(targets)

    /** Sélectionner une lettre de la roue */
    fun selectTile(index: Int) {
        val s = _uiState.value
        // Out-of-range indices are rejected, and each wheel position can be used at most once per
        // composition.
        if (index !in s.wheelLetters.indices || index in s.selectedIndices) return
        _uiState.update { it.copy(selectedIndices = it.selectedIndices + index) }
    }

    /** Annuler le dernier tile sélectionné */
    fun undoLastLetter() {
        _uiState.update { state ->
            if (state.selectedIndices.isNotEmpty()) {
                state.copy(selectedIndices = state.selectedIndices.dropLast(1))
            } else state
        }
    }

    /** Effacer la composition complète */
    fun clearComposition() {
        _uiState.update { it.copy(selectedIndices = emptyList()) }
    }

    /** Mélanger la roue des lettres */
    fun shuffleWheel(seed: Long? = null) {
        val shuffled = WordEngine.shuffle(_uiState.value.wheelLetters, seed)
        // Selected indices point at wheel positions, so they are cleared once the order changes.
        _uiState.update { it.copy(wheelLetters = shuffled, selectedIndices = emptyList()) }
    }

    /** Débloquer une lettre du prochain mot target non résolu (coût : letterHintCost) */
    fun useHintLetter() {
        val s = _uiState.value
        val cost = s.letterHintCost
        // The hint always targets the first unsolved word in list order, never the one being
        // composed.
        val nextWordToSolve = s.targetWords.firstOrNull { !s.isWordSolved(it) } ?: return
        val alreadyRevealed = s.getRevealedIndices(nextWordToSolve.id)
        // Positions fill left to right. If every position of the first unsolved word is already
        // revealed, nothing happens and no coins are charged.
        val nextLetterIndex = (0 until nextWordToSolve.length).firstOrNull { it !in alreadyRevealed } ?: return

        // Coins are checked before any state change. Example: 250 coins allow 10 letter hints at 25
        // coins each; the 11th is refused.
        if (cost > 0 && s.playerCoins < cost) {
            _uiState.update { it.copy(messageToast = "Pièces insuffisantes ($cost pièces requises)") }
            return
        }

        _uiState.update { state ->
            val newReveal = state.revealedLetters.toMutableMap()
            val wordReveal = newReveal[nextWordToSolve.id]?.toMutableSet() ?: mutableSetOf()
            wordReveal.add(nextLetterIndex)
            newReveal[nextWordToSolve.id] = wordReveal
            state.copy(
                revealedLetters = newReveal,
                hintsUsedCount = state.hintsUsedCount + 1,
                playerCoins = if (cost > 0) state.playerCoins - cost else state.playerCoins,
                messageToast = "Lettre révélée !"
            )
        }
        if (cost > 0) {
            // The local balance is lowered first. The stored balance is debited afterwards on an
            // IO coroutine, outside the ViewModel scope.
            dataStore?.let { store -> CoroutineScope(Dispatchers.IO).launch { store.debitCoins(cost) } }
        }
    }

    /** Débloquer la traduction française du prochain mot target non résolu (coût : translationHintCost) */
    fun useHintTranslation() {
        val s = _uiState.value
        val cost = s.translationHintCost
        // Words whose translation is already open are skipped, so a paid translation hint always
        // opens a new one.
        val nextWordToSolve = s.targetWords.firstOrNull {
            !s.isWordSolved(it) && !s.isTranslationRevealed(it.id)
        } ?: return

        if (cost > 0 && s.playerCoins < cost) {
            _uiState.update { it.copy(messageToast = "Pièces insuffisantes ($cost pièces requises)") }
            return
        }

        _uiState.update { state ->
            state.copy(
                revealedTranslations = state.revealedTranslations + nextWordToSolve.id,
                hintsUsedCount = state.hintsUsedCount + 1,
                playerCoins = if (cost > 0) state.playerCoins - cost else state.playerCoins,
                messageToast = "Indice : ${nextWordToSolve.french}"
            )
        }
        if (cost > 0) {
            dataStore?.let { store -> CoroutineScope(Dispatchers.IO).launch { store.debitCoins(cost) } }
        }
    }

    /** Soumettre la composition : Target ou MOT BONUS ! */
    fun submitComposition() {
        val s = _uiState.value
        val word = s.currentComposition
        if (word.isBlank()) return

        // Matching compares the composed Tifinagh string exactly. If two targets share a spelling,
        // the first in list order wins.
        val targetMatch = s.targetWords.firstOrNull { it.tifinagh == word }
        if (targetMatch != null) {
            // 1. Mot cible trouvé !
            if (s.solvedWordIds.contains(targetMatch.id)) {
                triggerShake("Mot déjà trouvé !")
                return
            }

            val newSolved = s.solvedWordIds + targetMatch.id
            // Only ids taken from targetWords ever enter solvedWordIds, so equal sizes mean every
            // target is solved, provided target ids are distinct.
            val isComplete = newSolved.size == s.targetWords.size

            // Récompense immédiate (+5 pièces) sauf si on rejoue le niveau
            val rewardCoins = if (s.isReplayingLevel) 0 else 5
            val updatedLocalCoins = s.coinsEarnedInLevel + rewardCoins

            if (isComplete) {
                onLevelComplete(newSolved, updatedLocalCoins)
            } else {
                _uiState.update {
                    it.copy(
                        solvedWordIds = newSolved,
                        selectedIndices = emptyList(),
                        messageToast = if (rewardCoins > 0) "Bravo ! +$rewardCoins pièces" else "Bravo !",
                        playerCoins = it.playerCoins + rewardCoins,
                        coinsEarnedInLevel = updatedLocalCoins
                    )
                }
            }
            return
        }

        // 2. MOT BONUS (correct dans le dictionnaire mais pas dans la cible actuelle)
        val bonusMatch = allDictionaryWords.firstOrNull { it.tifinagh == word }
        if (bonusMatch != null) {
            // Bonus words are keyed by their Tifinagh spelling, not by id. A repeat earns 0 coins,
            // but bonusCount still increases.
            val alreadyFound = s.bonusWordsFoundInLevel.contains(word)
            
            // Récompense de +10 pièces pour chaque nouveau mot bonus découvert (sauf si on rejoue)
            val rewardCoins = if (s.isReplayingLevel || alreadyFound) 0 else 10

            _uiState.update {
                it.copy(
                    selectedIndices = emptyList(),
                    bonusWordsFoundInLevel = if (!alreadyFound) it.bonusWordsFoundInLevel + word else it.bonusWordsFoundInLevel,
                    bonusCount = it.bonusCount + 1,
                    lastBonusMessage = "Mot bonus découvert : ${bonusMatch.french} (+10 pièces)",
                    messageToast = "Mot bonus trouvé : ${bonusMatch.latin} (+10 pièces)",
                    playerCoins = it.playerCoins + rewardCoins,
                    coinsEarnedInLevel = it.coinsEarnedInLevel + rewardCoins
                )
            }
            return
        }

        // 3. MOT INVALIDE
        _uiState.update {
            it.copy(
                selectedIndices = emptyList(),
                failedAttemptsCount = it.failedAttemptsCount + 1,
                shakeTrigger = System.currentTimeMillis(),
                messageToast = "Mot inconnu"
            )
        }
    }

    /**
     * The last target's reward arrives here as baseCoins and is folded into coinsEarnedInLevel.
     * playerCoins grows by what the level had not paid yet: that reward and perfectBonus.
     */
    private fun onLevelComplete(allSolvedIds: Set<String>, baseCoins: Int) {
        val s = _uiState.value
        
        // Calcul des étoiles de performance
        // 3 étoiles : 0 indice et au moins 1 mot bonus trouvé !
        // 2 étoiles : 0 indice utilisé
        // 1 étoile : indices utilisés
        val stars = when {
            s.hintsUsedCount == 0 && s.bonusWordsFoundInLevel.isNotEmpty() -> 3
            s.hintsUsedCount == 0 -> 2
            else -> 1
        }

        // Bonus de performance parfaite (+15 pièces si 3 étoiles sur le premier passage)
        val perfectBonus = if (!s.isReplayingLevel && stars == 3) 15 else 0
        // Example: baseCoins 20 on a first pass with 3 stars gives coinsEarnedInLevel 35. On a
        // replay it stays at baseCoins, which is 0 there.
        val finalCoinsEarned = baseCoins + perfectBonus

        _uiState.update {
            it.copy(
                solvedWordIds = allSolvedIds,
                selectedIndices = emptyList(),
                starsEarned = stars,
                isLevelCompleted = true,
                playerCoins = it.playerCoins + finalCoinsEarned - it.coinsEarnedInLevel,
                coinsEarnedInLevel = finalCoinsEarned
            )
        }

        // Validation de progression dans le Datastore (seulement pour un niveau de la table)
        currentLevelConfig ?: return
        completedLevelIds.add(s.currentLevelId)
        // The in-memory set is updated on every completion, so a later loadLevel of this id marks
        // it as a replay. The DataStore only records first passes.
        dataStore?.let { store ->
            if (!s.isReplayingLevel) {
                CoroutineScope(Dispatchers.IO).launch {
                    store.completeLevel(
                        levelId = s.currentLevelId,
                        starsEarned = stars,
                        coinsEarned = finalCoinsEarned,
                        bonusWordsFound = s.bonusWordsFoundInLevel.size
                    )
                }
            }
        }
    }

    /**
     * Unlike an invalid word, this does not increase failedAttemptsCount.
     */
    private fun triggerShake(msg: String) {
        _uiState.update {
            it.copy(selectedIndices = emptyList(), shakeTrigger = System.currentTimeMillis(), messageToast = msg)
        }
    }

    /** Activer/désactiver l'aide latine */
    fun toggleLatinHelp() {
        // The new value is computed once so the state and the stored preference receive the same
        // value.
        val newValue = !_uiState.value.isLatinHelpEnabled
        _uiState.update { it.copy(isLatinHelpEnabled = newValue) }
        CoroutineScope(Dispatchers.IO).launch {
            dataStore?.setLatinHelp(newValue)
        }
    }

    /** Rejouer le niveau actuel */
    fun replayCurrentLevel() {
        loadLevel(_uiState.value.currentLevelId)
    }

    /** Passer au niveau suivant (50 au maximum) */
    fun goToNextLevel() {
        // Example: from level 50, nextId stays 50 and the same level is reloaded.
        val nextId = (_uiState.value.currentLevelId + 1).coerceAtMost(50)
        loadLevel(nextId)
    }

    fun clearMessageToast() {
        _uiState.update { it.copy(messageToast = null) }
    }
}
