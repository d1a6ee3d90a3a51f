# Marine's PowerShell start-up: reads the user's profile, then marks the prompt with OSC 133
# (A prompt start, B prompt end, D;<exit code> command done).
if (Test-Path $PROFILE) { . $PROFILE }
$global:__MarineUserPrompt = $function:prompt
function global:prompt {
  $code = if ($?) { 0 } elseif ($LASTEXITCODE) { $LASTEXITCODE } else { 1 }
  "`e]133;D;$code`a`e]133;A`a" + (& $global:__MarineUserPrompt) + "`e]133;B`a"
}
